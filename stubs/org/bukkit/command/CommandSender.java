// Stand-in for the Paper API (not the real one): prints what it receives as "[<name>] <MiniMessage text>".
package org.bukkit.command;

import java.io.PrintStream;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

public class CommandSender {
    protected final PrintStream out;
    private final String name;
    private final Set<String> permissions;

    /** A null permission set holds every permission, as the console does. */
    public CommandSender(String name, Set<String> permissions, PrintStream out) {
        this.name = name;
        this.permissions = permissions;
        this.out = out;
    }

    public String getName() {
        return name;
    }

    public boolean hasPermission(String permission) {
        return permissions == null || permissions.contains(permission);
    }

    public void sendMessage(Component message) {
        out.println("[" + name + "] " + MiniMessage.miniMessage().serialize(message));
    }
}
