/*
 * Runs /karibouprefix by checking karibouprefix.admin first, then accepting only the single
 * argument reload, which makes the plugin reload its configuration. Every path returns true, so
 * Bukkit never adds the plugin.yml usage line.
 */
package com.BradaZo.KaribouPrefix.commands;

import com.BradaZo.KaribouPrefix.KaribouPrefix;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class KaribouPrefixCommand implements CommandExecutor {
    private static final String ADMIN_PERMISSION = "karibouprefix.admin";

    private final KaribouPrefix plugin;
    private final MiniMessage miniMessage = MiniMessage.miniMessage();

    public KaribouPrefixCommand(KaribouPrefix plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // This is checked before the arguments, so a sender without the permission gets the
        // refusal even for a bare /karibouprefix.
        if (!sender.hasPermission(ADMIN_PERMISSION)) {
            sendMessage(sender, "messages.no-permission", "<red>You don't have permission.");
            return true;
        }

        if (args.length != 1 || !args[0].equalsIgnoreCase("reload")) {
            sender.sendMessage(Component.text("Usage: /karibouprefix reload"));
            return true;
        }

        plugin.reloadPluginConfiguration();
        sender.sendMessage(Component.text("KaribouPrefix configuration reloaded."));
        return true;
    }

    private void sendMessage(CommandSender sender, String path, String fallback) {
        String message = plugin.getConfig().getString(path, fallback);
        // The text is parsed as MiniMessage, so the fallback "<red>..." renders red, and the
        // fallback is used when the config has no such key.
        sender.sendMessage(miniMessage.deserialize(message == null ? fallback : message));
    }
}
