// Stand-in for the Paper API (not the real one): a section of YAML values, read and written with dotted paths.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    protected final Map<String, Object> values;

    public ConfigurationSection() {
        this(new LinkedHashMap<>());
    }

    private ConfigurationSection(Map<String, Object> values) {
        this.values = values;
    }

    /** Only the keys of this section: the project asks for no deep listing. */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(values.keySet());
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> map ? new ConfigurationSection((Map<String, Object>) map) : null;
    }

    public ConfigurationSection createSection(String path) {
        set(path, new LinkedHashMap<String, Object>());
        return getConfigurationSection(path);
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            // A null value is stored under its key in this stub, while Bukkit's set removes the
            // key, so getKeys still lists it here.
            values.put(path, value);
            return;
        }
        ConfigurationSection child = getConfigurationSection(path.substring(0, dot));
        if (child == null) {
            child = createSection(path.substring(0, dot));
        }
        child.set(path.substring(dot + 1), value);
    }

    private Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return values.get(path);
        }
        ConfigurationSection child = getConfigurationSection(path.substring(0, dot));
        return child == null ? null : child.get(path.substring(dot + 1));
    }
}
