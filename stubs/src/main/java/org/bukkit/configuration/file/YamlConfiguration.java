/*
 * Stand-in for the game server's API (Bukkit's YamlConfiguration): a FileConfiguration read from
 * YAML through SnakeYAML.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    /** A missing file reads as empty; an unreadable one is reported and reads as empty. */
    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.exists()) {
            return new YamlConfiguration();
        }
        try (InputStream in = new FileInputStream(file)) {
            return loadConfiguration(in);
        } catch (IOException | RuntimeException e) {
            Bukkit.getConsoleSender().sendMessage("Cannot load " + file + ": " + e);
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(InputStream in) {
        return loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        if (new Yaml().load(reader) instanceof Map<?, ?> values) {
            config.root.putAll(section(values));
        }
        return config;
    }

    /** YAML keys may be numbers or booleans; paths are text. */
    private static Map<String, Object> section(Map<?, ?> values) {
        Map<String, Object> section = new LinkedHashMap<>();
        values.forEach((key, value) -> section.put(String.valueOf(key),
                value instanceof Map<?, ?> inner ? section(inner) : value));
        return section;
    }
}
