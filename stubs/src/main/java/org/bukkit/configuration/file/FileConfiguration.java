package org.bukkit.configuration.file;

import java.util.Map;

/** Stand-in for the Bukkit API: top-level keys of a YAML file. */
public class FileConfiguration {
    final Map<String, Object> values;

    FileConfiguration(Map<String, Object> values) { this.values = values; }

    public String getString(String path) { return getString(path, null); }
    /**
     * Paths are not split at dots here, unlike Bukkit's nested sections.
     */
    public String getString(String path, String def) { Object v = values.get(path); return v != null ? v.toString() : def; }
    public int getInt(String path, int def) { return values.get(path) instanceof Number n ? n.intValue() : def; }
    public boolean getBoolean(String path, boolean def) { return values.get(path) instanceof Boolean b ? b : def; }
}
