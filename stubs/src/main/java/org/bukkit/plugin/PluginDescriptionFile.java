package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

/** Stand-in for the Bukkit API: a plug-in's plugin.yml. */
public final class PluginDescriptionFile {
    private final Map<String, Object> yml;

    public PluginDescriptionFile(InputStream in) { yml = new Yaml().load(in); }

    public String getName() { return (String) yml.get("name"); }
    public String getVersion() { return String.valueOf(yml.get("version")); }
    public String getMain() { return (String) yml.get("main"); }
    /**
     * Without a commands section this throws, whereas Bukkit gives an empty map.
     */
    @SuppressWarnings("unchecked")
    public Set<String> getCommands() { return ((Map<String, Object>) yml.get("commands")).keySet(); }
}
