/*
 * Holds the configured prefixes (normalized key to parsed component), their optional permissions,
 * the chat format, and each player's chosen key. Every change builds a new map and publishes an
 * unmodifiable copy into a volatile field; writers synchronize on the instance. A revision counter
 * rises with each change, so a background save can tell whether its snapshot is stale. A separate
 * lock keeps async saves and the shutdown save from writing the file at the same time.
 */
package com.BradaZo.KaribouPrefix.managers;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.Bukkit;
import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stores validated prefix data; read operations use immutable snapshots and never block Bukkit threads.
 */
public class PrefixManager {
    /**
     * The key limit applies after trimming. The display limit applies to the raw MiniMessage text
     * before parsing.
     */
    private static final int MAX_PREFIX_KEY_LENGTH = 32;
    private static final int MAX_PREFIX_DISPLAY_LENGTH = 256;

    private final MiniMessage miniMessage = MiniMessage.miniMessage();
    /**
     * Disk writes use this lock rather than the instance lock, so slow file I/O does not hold up
     * setPrefix or removePrefix.
     */
    private final Object persistenceLock = new Object();
    private final AtomicLong revision = new AtomicLong();

    /**
     * Maps each player UUID to a normalized key. Chat render threads and save tasks read it
     * without locking.
     */
    private volatile Map<UUID, String> prefixes = Map.of();
    private volatile Map<String, Component> configuredPrefixes = Map.of();
    private volatile Map<String, String> prefixPermissions = Map.of();
    private volatile String chatFormat = "<prefix><player>: <message>";
    private volatile boolean shuttingDown;

    /**
     * Builds new maps without holding the lock, logging and skipping each invalid entry, then
     * swaps them in together. Player choices whose key no longer exists are pruned, so removing
     * "vip" from config clears it for every player who had it.
     */
    public void loadConfiguration(Configuration config, Logger logger) {
        Map<String, Component> loaded = new LinkedHashMap<>();
        Map<String, String> loadedPermissions = new LinkedHashMap<>();
        ConfigurationSection section = config.getConfigurationSection("prefixes");
        if (section != null) {
            for (String rawKey : section.getKeys(false)) {
                // The raw key is used to read the subsection, while the normalized key is stored.
                // If two raw keys such as "VIP" and "vip" normalize to the same value, the later
                // one replaces the earlier.
                String key = normalizeKey(rawKey);
                String display = section.getString(rawKey + ".display");
                String permission = section.getString(rawKey + ".permission", "");

                if (key == null) {
                    logger.warning("Ignoring invalid prefix key: " + rawKey);
                    continue;
                }
                if (display == null || display.isBlank()) {
                    logger.warning("Ignoring prefix without a display: " + rawKey);
                    continue;
                }
                if (display.length() > MAX_PREFIX_DISPLAY_LENGTH) {
                    logger.warning("Ignoring oversized prefix display: " + rawKey);
                    continue;
                }

                // A parse failure skips only this prefix, and its permission is not stored either.
                try {
                    loaded.put(key, miniMessage.deserialize(display));
                    // With no permission stored, getPrefixPermission returns "" and the prefix is
                    // open to everyone.
                    if (permission != null && !permission.isBlank()) {
                        loadedPermissions.put(key, permission.trim());
                    }
                } catch (RuntimeException exception) {
                    logger.log(Level.WARNING, "Unable to parse prefix " + rawKey, exception);
                }
            }
        }
        String rawChatFormat = config.getString("chat-format", "<prefix><player>: <message>");
        // A blank format or one longer than 512 characters falls back to the default format.
        if (rawChatFormat == null || rawChatFormat.isBlank() || rawChatFormat.length() > 512) {
            rawChatFormat = "<prefix><player>: <message>";
        }
        // Holding the instance lock keeps a concurrent setPrefix from re-adding a key while the
        // filter runs. The filter checks against the configuredPrefixes just assigned.
        synchronized (this) {
            configuredPrefixes = immutableCopy(loaded);
            prefixPermissions = immutableCopy(loadedPermissions);
            chatFormat = rawChatFormat;

            Map<UUID, String> filtered = new LinkedHashMap<>();
            for (Map.Entry<UUID, String> entry : prefixes.entrySet()) {
                if (configuredPrefixes.containsKey(entry.getValue())) {
                    filtered.put(entry.getKey(), entry.getValue());
                }
            }
            prefixes = immutableCopy(filtered);
            revision.incrementAndGet();
        }
    }

    /**
     * Replaces the player map from data.yml, keeping only keys present in the current
     * configuration. A missing file, a missing section or a load error leaves the current map
     * unchanged.
     */
    public void loadData(File file, Logger logger) {
        if (!file.isFile()) {
            return;
        }

        try {
            YamlConfiguration data = YamlConfiguration.loadConfiguration(file);
            ConfigurationSection section = data.getConfigurationSection("prefixes");
            if (section == null) {
                return;
            }

            Map<UUID, String> loaded = new LinkedHashMap<>();
            for (String rawUuid : section.getKeys(false)) {
                String rawPrefix = section.getString(rawUuid);
                // The stored value is normalized before the UUID is parsed. Both checks sit inside
                // the try, so a malformed UUID is logged as such and skipped.
                String prefix = normalizeKey(rawPrefix);

                try {
                    UUID uuid = UUID.fromString(rawUuid);
                    if (prefix == null || !configuredPrefixes.containsKey(prefix)) {
                        logger.warning("Ignoring unknown prefix for player " + rawUuid);
                        continue;
                    }
                    loaded.put(uuid, prefix);
                } catch (IllegalArgumentException exception) {
                    logger.warning("Ignoring invalid player UUID in data.yml: " + rawUuid);
                }
            }

            prefixes = immutableCopy(loaded);
            revision.incrementAndGet();
        } catch (RuntimeException exception) {
            logger.log(Level.SEVERE, "Unable to load data.yml", exception);
        }
    }

    /**
     * Validates the key against the current config snapshot before locking, then copies, modifies
     * and swaps the map. For example, " VIP " is stored as "vip" when vip is configured.
     */
    public boolean setPrefix(UUID uuid, String prefixKey) {
        if (uuid == null) {
            return false;
        }
        String key = normalizeKey(prefixKey);
        if (key == null || !configuredPrefixes.containsKey(key)) {
            return false;
        }

        synchronized (this) {
            Map<UUID, String> updated = new LinkedHashMap<>(prefixes);
            updated.put(uuid, key);
            prefixes = immutableCopy(updated);
            revision.incrementAndGet();
        }
        return true;
    }

    public boolean removePrefix(UUID uuid) {
        // The first check avoids locking in the common case. It is repeated under the lock because
        // another thread may remove the entry in between.
        if (uuid == null || !prefixes.containsKey(uuid)) {
            return false;
        }

        synchronized (this) {
            if (!prefixes.containsKey(uuid)) {
                return false;
            }
            Map<UUID, String> updated = new LinkedHashMap<>(prefixes);
            updated.remove(uuid);
            prefixes = immutableCopy(updated);
            revision.incrementAndGet();
            return true;
        }
    }

    /**
     * Returns the stored key, or "" for a null or unassigned player.
     */
    public String getPrefix(UUID uuid) {
        if (uuid == null) {
            return "";
        }
        return prefixes.getOrDefault(uuid, "");
    }

    /**
     * Yields an empty component when the player has no assignment or the key is not in the
     * configured map.
     */
    public Component getPrefixComponent(UUID uuid) {
        if (uuid == null) {
            return Component.empty();
        }
        String prefixKey = prefixes.get(uuid);
        Component component = prefixKey == null ? null : configuredPrefixes.get(prefixKey);
        return component == null ? Component.empty() : component;
    }

    /**
     * Called by the chat renderer on an async thread and reads only volatile snapshots. With the
     * default format, "[VIP] " + "Steve" + ": " + "hi" gives "[VIP] Steve: hi". If the format
     * fails to parse, the same shape is built directly.
     */
    public Component renderChat(UUID uuid, Component player, Component message) {
        Component prefix = getPrefixComponent(uuid);
        if (hasPrefix(uuid)) {
            prefix = prefix.append(Component.text(" "));
        }
        try {
            return miniMessage.deserialize(chatFormat,
                    Placeholder.component("prefix", prefix),
                    Placeholder.component("player", player),
                    Placeholder.component("message", message)
            );
        } catch (RuntimeException exception) {
            return prefix.append(player).append(Component.text(": ")).append(message);
        }
    }

    /**
     * Returns the configured keys in config order.
     */
    public List<String> getAvailablePrefixes() {
        return List.copyOf(configuredPrefixes.keySet());
    }

    /**
     * Returns "" for an invalid key or for a prefix with no permission.
     */
    public String getPrefixPermission(String prefixKey) {
        String key = normalizeKey(prefixKey);
        if (key == null) {
            return "";
        }
        return prefixPermissions.getOrDefault(key, "");
    }

    /**
     * Requires both an assignment and that its key is still configured.
     */
    public boolean hasPrefix(UUID uuid) {
        if (uuid == null) {
            return false;
        }
        String prefixKey = prefixes.get(uuid);
        return prefixKey != null && configuredPrefixes.containsKey(prefixKey);
    }

    /**
     * Wraps the stored key in brackets, so "vip" gives "[vip]", or returns "" when no prefix is
     * set.
     */
    public String getFormattedPrefix(UUID uuid) {
        String prefix = getPrefix(uuid);
        return prefix.isBlank() ? "" : "[" + prefix + "]";
    }

    /**
     * Captures the revision and the map on the calling thread. If another change bumps the
     * revision from 5 to 6 before this task runs, the task skips writing, and the task scheduled
     * at revision 6 writes instead.
     */
    public void saveAsync(JavaPlugin plugin, File file, Logger logger) {
        if (shuttingDown) {
            return;
        }
        long revisionToSave = revision.get();
        Map<UUID, String> snapshot = prefixes;
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            synchronized (persistenceLock) {
                // Skip when shutting down or when the data changed after this save was scheduled.
                if (!shuttingDown && revision.get() == revisionToSave) {
                    saveSnapshot(snapshot, file, logger);
                }
            }
        });
    }

    public void beginShutdown() {
        shuttingDown = true;
    }

    /**
     * Writes the current map synchronously, ignoring both the revision and the shutdown flag.
     */
    public void save(File file, Logger logger) {
        synchronized (persistenceLock) {
            saveSnapshot(prefixes, file, logger);
        }
    }

    /**
     * Rewrites the whole file from the snapshot; an empty map yields an empty prefixes section. A
     * missing parent folder is created first. I/O failures are logged and never thrown to the
     * caller.
     */
    private void saveSnapshot(Map<UUID, String> snapshot, File file, Logger logger) {
        YamlConfiguration data = new YamlConfiguration();
        ConfigurationSection section = data.createSection("prefixes");
        for (Map.Entry<UUID, String> entry : snapshot.entrySet()) {
            section.set(entry.getKey().toString(), entry.getValue());
        }

        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                logger.severe("Unable to create plugin data directory");
                return;
            }
            data.save(file);
        } catch (IOException exception) {
            logger.log(Level.SEVERE, "Unable to save data.yml", exception);
        }
    }

    /**
     * Trims the value and lowercases it with Locale.ROOT, so the server language cannot change
     * letters. It accepts 1 to 32 characters from a-z, 0-9, '-' and '_' and returns null
     * otherwise. For example, " Gold_1 " gives "gold_1", while "gold star" gives null.
     */
    private static String normalizeKey(String value) {
        if (value == null) {
            return null;
        }
        String key = value.trim().toLowerCase(Locale.ROOT);
        if (key.isEmpty() || key.length() > MAX_PREFIX_KEY_LENGTH) {
            return null;
        }
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if ((c < 'a' || c > 'z') && (c < '0' || c > '9') && c != '-' && c != '_') {
                return null;
            }
        }
        return key;
    }

    /**
     * Copies into a new LinkedHashMap, so insertion order is kept and later changes to the source
     * map do not show through.
     */
    private static <K, V> Map<K, V> immutableCopy(Map<K, V> source) {
        return Collections.unmodifiableMap(new LinkedHashMap<>(source));
    }
}
