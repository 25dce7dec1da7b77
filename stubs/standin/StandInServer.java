// Stand-in for a Paper server (not the real one): loads the plug-in that plugin.yml names and plays the host's part
// from the console lines that README.md lists.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server {
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final File pluginsFolder;
    private final PrintStream out;
    private final CommandSender console;
    private JavaPlugin plugin;

    public StandInServer(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        this.console = new CommandSender("console", null, out);
    }

    public static void main(String[] args) throws Exception {
        new StandInServer(new File("plugins"), System.out)
                .run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    @SuppressWarnings("unchecked")
    public void run(BufferedReader input) throws Exception {
        Map<String, Object> description;
        try (InputStream stream = StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(stream);
        }
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of()))
                .forEach((permission, settings) -> {
                    // Only a permission whose plugin.yml default is true is granted to every
                    // joining player; Paper also applies the op and not op defaults, which this
                    // stub ignores.
                    if (Boolean.TRUE.equals(settings.get("default"))) {
                        defaultPermissions.add(permission);
                    }
                });
        String name = (String) description.get("name");
        Map<String, Object> commands = (Map<String, Object>) description.getOrDefault("commands", Map.of());

        Bukkit.setServer(this);
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(pluginsFolder, name), commands.keySet());
        plugin.onEnable();
        for (String line = input.readLine(); line != null && !line.equals("stop"); line = input.readLine()) {
            handle(line);
        }
        pluginManager.disablePlugin(plugin);
        scheduler.awaitTasks();
    }

    private void handle(String line) throws Exception {
        String[] parts = line.split(" ", 2);
        boolean tab = parts[0].equals("tab") && parts.length > 1;
        String[] senderAndText = tab ? parts[1].split(" ", 2) : parts;
        CommandSender sender = senderAndText[0].equals("console") ? console : players.get(senderAndText[0]);
        if (parts[0].equals("join") && parts.length > 1) {
            String[] words = parts[1].split(" ");
            Set<String> held = new HashSet<>(defaultPermissions);
            held.addAll(Arrays.asList(words).subList(1, words.length));
            // The UUID that an offline-mode server makes from the name.
            UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + words[0]).getBytes(StandardCharsets.UTF_8));
            Player player = new Player(words[0], uuid, held, out);
            players.put(words[0], player);
            pluginManager.callEvent(new PlayerJoinEvent(player));
        } else if (sender == null || senderAndText.length < 2) {
            out.println("Unknown player or line: " + line);
        } else if (senderAndText[1].startsWith("/")) {
            // A tab completion keeps a trailing empty argument; a command does not.
            String[] words = senderAndText[1].substring(1).split(" ", tab ? -1 : 0);
            PluginCommand command = plugin.getCommand(words[0]);
            String[] args = Arrays.copyOfRange(words, 1, words.length);
            if (command == null) {
                out.println("Unknown command: " + words[0]);
            } else if (tab) {
                out.println("[tab] " + String.join(", ", command.tabComplete(sender, words[0], args)));
            } else {
                // The boolean from execute is dropped here, whereas Paper sends the command's
                // plugin.yml usage when the executor returns false.
                command.execute(sender, words[0], args);
            }
        } else if (sender instanceof Player player) {
            AsyncChatEvent event = new AsyncChatEvent(player, Component.text(senderAndText[1]));
            pluginManager.callEvent(event);
            // Paper renders the line once per viewer, but this stub renders it once for
            // Audience.empty() on the calling thread.
            Component rendered = event.renderer().render(player, Component.text(player.getName()), event.message(),
                    Audience.empty());
            out.println("[chat] " + MiniMessage.miniMessage().serialize(rendered));
        }
    }

    /** The loaded plug-in, as another plug-in would look it up. */
    public JavaPlugin getPlugin() {
        return plugin;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values();
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }
}
