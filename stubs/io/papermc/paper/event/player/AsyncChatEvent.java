// Stand-in for the Paper API (not the real one): a chat message, with the renderer that makes its line.
package io.papermc.paper.event.player;

import io.papermc.paper.chat.ChatRenderer;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class AsyncChatEvent extends PlayerEvent {
    private final Component message;
    /**
     * Starts null; Paper starts with its default renderer.
     */
    private ChatRenderer renderer;

    public AsyncChatEvent(Player player, Component message) {
        super(player);
        this.message = message;
    }

    public Component message() {
        return message;
    }

    public ChatRenderer renderer() {
        return renderer;
    }

    public void renderer(ChatRenderer renderer) {
        this.renderer = renderer;
    }
}
