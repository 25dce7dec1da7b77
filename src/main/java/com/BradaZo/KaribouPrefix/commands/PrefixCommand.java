/*
 * Runs /prefix for players with karibouprefix.use, supporting remove, list and set <prefix>.
 * Setting a prefix also needs that prefix's own permission when one is configured. After a change
 * it refreshes the player's tab name, schedules an async save through the plugin, and replies with
 * a MiniMessage text read from config with an inline fallback.
 */
package com.BradaZo.KaribouPrefix.commands;

import com.BradaZo.KaribouPrefix.KaribouPrefix;
import com.BradaZo.KaribouPrefix.managers.PrefixDisplayManager;
import com.BradaZo.KaribouPrefix.managers.PrefixManager;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PrefixCommand implements CommandExecutor {
    private static final String USE_PERMISSION = "karibouprefix.use";

    private final KaribouPrefix plugin;
    private final PrefixManager manager;
    private final PrefixDisplayManager displayManager;
    private final MiniMessage miniMessage = MiniMessage.miniMessage();

    public PrefixCommand(KaribouPrefix plugin, PrefixManager manager, PrefixDisplayManager displayManager) {
        this.plugin = plugin;
        this.manager = manager;
        this.displayManager = displayManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and other non-player senders get a plain reply. Returning true keeps Bukkit from
        // printing the plugin.yml usage text.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Component.text("This command can only be used by a player."));
            return true;
        }

        if (!player.hasPermission(USE_PERMISSION)) {
            sendMessage(player, "messages.no-permission", "<red>You don't have permission.");
            return true;
        }

        // Supprimer le préfixe
        if (args.length == 1 && args[0].equalsIgnoreCase("remove")) {
            manager.removePrefix(player.getUniqueId());
            displayManager.updatePlayer(player);
            plugin.savePrefixesAsync();
            sendMessage(player, "messages.prefix-removed", "<yellow>Your prefix has been removed.");
            return true;
        }

        // Liste des préfixes disponibles
        if (args.length == 1 && args[0].equalsIgnoreCase("list")) {
            // A prefix with no configured permission is listed for everyone. One with, say,
            // permission rank.vip is listed only to players who hold rank.vip.
            List<String> availablePrefixes = manager.getAvailablePrefixes().stream()
                    .filter(prefix -> {
                        String permission = manager.getPrefixPermission(prefix);
                        return permission.isBlank() || player.hasPermission(permission);
                    })
                    .toList();
            String prefixes = availablePrefixes.isEmpty() ? "none" : String.join(", ", availablePrefixes);
            player.sendMessage(Component.text("Available prefixes: " + prefixes));
            return true;
        }

        // Any other shape, such as "set" with no key or with extra words, gets the usage line.
        if (args.length != 2 || !args[0].equalsIgnoreCase("set")) {
            player.sendMessage(Component.text("Usage: /prefix set <prefix>, /prefix remove, /prefix list"));
            return true;
        }

        // The permission is looked up by the normalized key, so "VIP " and "vip" check the same
        // node. An unknown key has a blank permission, passes this check and is then rejected by
        // setPrefix as invalid.
        String prefixPermission = manager.getPrefixPermission(args[1]);
        if (!prefixPermission.isBlank() && !player.hasPermission(prefixPermission)) {
            sendMessage(player, "messages.no-permission", "<red>You don't have permission.");
            return true;
        }

        if (!manager.setPrefix(player.getUniqueId(), args[1])) {
            sendMessage(player, "messages.invalid-prefix", "<red>Unknown or invalid prefix.");
            return true;
        }

        displayManager.updatePlayer(player);
        plugin.savePrefixesAsync();
        sendMessage(player, "messages.prefix-changed", "<green>Your prefix has been changed.");
        return true;
    }

    /**
     * Reads the reply at the config path, falling back to the inline text when the lookup yields
     * null. The result is parsed as MiniMessage, so config texts may use tags like <red>.
     */
    private void sendMessage(Player player, String path, String fallback) {
        String message = plugin.getConfig().getString(path, fallback);
        player.sendMessage(miniMessage.deserialize(message == null ? fallback : message));
    }
}
