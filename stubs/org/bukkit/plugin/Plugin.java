// Stand-in for the Paper API (not the real one): a loaded plug-in.
package org.bukkit.plugin;

public interface Plugin {
    void onDisable();
}
