// Stand-in for the Paper API (not the real one): reads and writes YAML files through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.Configuration;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends Configuration {

    /** A missing or broken file gives an empty configuration, and a broken one is logged. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            // A non-map top level throws here; Paper logs it and gives an empty configuration.
            Map<?, ?> loaded = new Yaml().load(reader);
            if (loaded != null) {
                loaded.forEach((key, value) -> config.set(String.valueOf(key), value));
            }
        } catch (IOException | YAMLException exception) {
            Logger.getLogger("YamlConfiguration").log(Level.SEVERE, "Cannot load " + file, exception);
        }
        return config;
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer writer = new FileWriter(file, StandardCharsets.UTF_8)) {
            new Yaml(options).dump(values, writer);
        }
    }
}
