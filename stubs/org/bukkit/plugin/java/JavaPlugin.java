// Stand-in for the Paper API (not the real one): a plug-in's base class, with its data folder, config.yml and commands.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private Server server;
    private File dataFolder;
    private Logger logger;
    private YamlConfiguration config;

    /** Called by the stand-in server before onEnable, as the plug-in loader does. */
    public final void init(Server server, String name, File dataFolder, Set<String> commandNames) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.logger = Logger.getLogger(name);
        for (String commandName : commandNames) {
            commands.put(commandName, new PluginCommand(commandName));
        }
    }

    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public YamlConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        // Paper's reloadConfig also attaches the bundled config.yml as defaults, but this stub
        // loads only the file on disk, so a key missing there gives the caller's default or null.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        dataFolder.mkdirs();
        try (InputStream bundled = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.copy(bundled, file.toPath());
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to save config.yml", exception);
        }
    }
}
