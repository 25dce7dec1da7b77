// Stand-in for the Paper API (not the real one): renders a chat line.
package io.papermc.paper.chat;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

@FunctionalInterface
public interface ChatRenderer {
    Component render(Player source, Component sourceDisplayName, Component message, Audience viewer);

    static ChatRenderer viewerUnaware(ViewerUnaware renderer) {
        return (source, sourceDisplayName, message, viewer) -> renderer.render(source, sourceDisplayName, message);
    }

    @FunctionalInterface
    interface ViewerUnaware {
        Component render(Player source, Component sourceDisplayName, Component message);
    }
}
