// Stand-in for the Paper API (not the real one): a player; its tab-list name prints as "[tab list] <name>: <text>".
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    private final UUID uniqueId;

    public Player(String name, UUID uniqueId, Set<String> permissions, PrintStream out) {
        super(name, permissions, out);
        this.uniqueId = uniqueId;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public boolean isOnline() {
        return Bukkit.getOnlinePlayers().contains(this);
    }

    public void playerListName(Component name) {
        out.println("[tab list] " + getName() + ": " + MiniMessage.miniMessage().serialize(name));
    }
}
