/*
 * Sets each online player's tab-list name to their prefix component followed by their name. It
 * runs on join, after /prefix changes, and for everyone after enable or reload.
 */
package com.BradaZo.KaribouPrefix.managers;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PrefixDisplayManager implements Listener {
    private final PrefixManager prefixManager;

    public PrefixDisplayManager(PrefixManager prefixManager) {
        this.prefixManager = prefixManager;
    }

    public void updatePlayer(Player player) {
        if (player == null || !player.isOnline()) {
            return;
        }

        Component prefix = prefixManager.getPrefixComponent(player.getUniqueId());
        // The separating space is added only when a configured prefix is assigned. For example, a
        // VIP prefix gives "[VIP] Steve", while a player without one shows just "Steve".
        if (prefixManager.hasPrefix(player.getUniqueId())) {
            prefix = prefix.append(Component.text(" "));
        }
        player.playerListName(prefix.append(Component.text(player.getName())));
    }

    public void updateOnlinePlayers() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            updatePlayer(player);
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        updatePlayer(event.getPlayer());
    }
}
