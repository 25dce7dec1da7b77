/*
 * Sets up the prefix plugin when the server enables it. It copies the default config, creates one
 * PrefixManager that holds all prefix state, and wraps it in a display manager for tab-list names.
 * It then registers the chat and join listeners and binds both commands to a shared tab completer.
 * Commands change the manager and then call savePrefixesAsync, which writes data.yml in the plugin
 * folder in the background. On disable, a blocking save writes the final state.
 */
package com.BradaZo.KaribouPrefix;

import com.BradaZo.KaribouPrefix.TabCompleter.KaribouTabCompleter;
import com.BradaZo.KaribouPrefix.commands.KaribouPrefixCommand;
import com.BradaZo.KaribouPrefix.commands.PrefixCommand;
import com.BradaZo.KaribouPrefix.listeners.ChatListener;
import com.BradaZo.KaribouPrefix.managers.PrefixDisplayManager;
import com.BradaZo.KaribouPrefix.managers.PrefixManager;

import java.io.File;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class KaribouPrefix extends JavaPlugin {
    private PrefixManager prefixManager;
    private PrefixDisplayManager displayManager;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        prefixManager = new PrefixManager();
        displayManager = new PrefixDisplayManager(prefixManager);
        // Configuration must load before data, because loadData drops every stored choice whose
        // key is not already configured. In the reverse order, every saved prefix would be
        // discarded.
        prefixManager.loadConfiguration(getConfig(), getLogger());
        prefixManager.loadData(dataFile(), getLogger());

        getServer().getPluginManager().registerEvents(new ChatListener(prefixManager), this);
        getServer().getPluginManager().registerEvents(displayManager, this);

        PluginCommand prefixCommand = getCommand("prefix");
        PluginCommand adminCommand = getCommand("karibouprefix");
        // Both commands must be declared in plugin.yml. If either is missing, the plugin disables
        // itself before any executor is bound.
        if (prefixCommand == null || adminCommand == null) {
            getLogger().severe("Required commands are missing from plugin.yml");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        KaribouTabCompleter tabCompleter = new KaribouTabCompleter(prefixManager);
        prefixCommand.setExecutor(new PrefixCommand(this, prefixManager, displayManager));
        prefixCommand.setTabCompleter(tabCompleter);
        adminCommand.setExecutor(new KaribouPrefixCommand(this));
        adminCommand.setTabCompleter(tabCompleter);
        displayManager.updateOnlinePlayers();
        getLogger().info("KaribouPrefix enabled");
    }

    @Override
    public void onDisable() {
        // If enable failed before the manager was created, there is nothing to persist.
        if (prefixManager == null) {
            return;
        }

        // The flag is set first so that queued async saves find it and skip writing. The blocking
        // save that follows then writes the current map last, under the same lock.
        prefixManager.beginShutdown();
        prefixManager.save(dataFile(), getLogger());
    }

    public PrefixManager getPrefixManager() {
        return prefixManager;
    }

    public void savePrefixesAsync() {
        if (prefixManager != null) {
            prefixManager.saveAsync(this, dataFile(), getLogger());
        }
    }

    /**
     * Re-reads config.yml and applies it, which also drops players whose key was removed. It then
     * refreshes every tab name and saves the pruned assignments.
     */
    public void reloadPluginConfiguration() {
        if (prefixManager == null || displayManager == null) {
            return;
        }

        reloadConfig();
        prefixManager.loadConfiguration(getConfig(), getLogger());
        displayManager.updateOnlinePlayers();
        savePrefixesAsync();
    }

    private File dataFile() {
        return new File(getDataFolder(), "data.yml");
    }
}
