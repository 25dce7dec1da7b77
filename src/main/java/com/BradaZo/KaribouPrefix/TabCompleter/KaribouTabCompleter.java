/*
 * Suggests arguments for two commands: /karibouprefix gets its admin subcommand at the first
 * argument, and /prefix gets its subcommands at the first argument and, after set, the prefixes
 * from PrefixManager that the sender may use. Any other command or position gives an empty list.
 */
package com.BradaZo.KaribouPrefix.TabCompleter;

import com.BradaZo.KaribouPrefix.managers.PrefixManager;

import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class KaribouTabCompleter implements TabCompleter {
    private static final List<String> PREFIX_SUBCOMMANDS = List.of("set", "remove", "list");
    private static final List<String> ADMIN_SUBCOMMANDS = List.of("reload");

    private final PrefixManager manager;

    public KaribouTabCompleter(PrefixManager manager) {
        this.manager = manager;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (command.getName().equalsIgnoreCase("karibouprefix")) {
            return args.length == 1 ? matching(ADMIN_SUBCOMMANDS, args[0]) : List.of();
        }
        if (!command.getName().equalsIgnoreCase("prefix")) {
            return List.of();
        }

        if (args.length == 1) {
            return matching(PREFIX_SUBCOMMANDS, args[0]);
        }
        // Only the second argument of set is completed, because remove and list take no argument,
        // so "/prefix remove " gives no suggestions.
        if (args.length != 2 || !args[0].equalsIgnoreCase("set")) {
            return List.of();
        }

        // Seulement les préfixes que le joueur peut utiliser, comme /prefix list
        List<String> usablePrefixes = manager.getAvailablePrefixes().stream()
                .filter(prefix -> {
                    String permission = manager.getPrefixPermission(prefix);
                    // A blank permission opens the prefix to every sender.
                    return permission.isBlank() || sender.hasPermission(permission);
                })
                .toList();
        return matching(usablePrefixes, args[1]);
    }

    private static List<String> matching(List<String> options, String typed) {
        String start = typed.toLowerCase(Locale.ROOT);
        // The typed text is lowercased but the options are not, so "M" becomes "m" and matches
        // "member", and an empty argument matches every option.
        return options.stream().filter(option -> option.startsWith(start)).toList();
    }
}
