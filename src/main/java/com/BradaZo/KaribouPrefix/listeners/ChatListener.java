/*
 * Replaces the renderer of each async chat message with one that builds the line through
 * PrefixManager.renderChat. The same output is sent to every viewer.
 */
package com.BradaZo.KaribouPrefix.listeners;

import com.BradaZo.KaribouPrefix.managers.PrefixManager;

import io.papermc.paper.chat.ChatRenderer;
import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.UUID;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class ChatListener implements Listener {

    private final PrefixManager manager;

    public ChatListener(PrefixManager manager) {
        this.manager = manager;
    }

    @EventHandler
    public void onChat(AsyncChatEvent event) {
        // The player's id is captured now, but the prefix is looked up only when Paper renders the
        // message. It reads the manager's current snapshot off the main thread.
        UUID playerId = event.getPlayer().getUniqueId();
        event.renderer(ChatRenderer.viewerUnaware(
                (source, sourceDisplayName, message) ->
                        manager.renderChat(playerId, sourceDisplayName, message)
        ));
    }
}
