// Stand-in for the Paper API (not the real one): what a plug-in asks of its server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();

    Collection<? extends Player> getOnlinePlayers();

    BukkitScheduler getScheduler();
}
