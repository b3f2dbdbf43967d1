package org.bukkit.configuration.file;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** Stand-in for the Bukkit API: parsing is SnakeYAML's. */
public final class YamlConfiguration extends FileConfiguration {
    private YamlConfiguration(Map<String, Object> values) { super(values); }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        // Bad YAML throws here, whereas Bukkit logs it and returns an empty config.
        Map<String, Object> m = new Yaml().load(reader);
        return new YamlConfiguration(m != null ? m : new HashMap<>());
    }
}
