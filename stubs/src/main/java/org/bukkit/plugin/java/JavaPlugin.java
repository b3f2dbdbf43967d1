package org.bukkit.plugin.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Stand-in for the Bukkit API: a plug-in's main class. Its config lives in the data folder
 * plugins/NAME/config.yml, copied from the jar's by saveDefaultConfig.
 */
public abstract class JavaPlugin {
    private PluginDescriptionFile description;
    private ClassLoader loader;
    private Path dataFolder;
    private Logger logger;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private FileConfiguration config;

    /** Host part: called once the host has created the main class. */
    public final void init(PluginDescriptionFile d, ClassLoader cl, Path folder, Logger log) {
        description = d; loader = cl; dataFolder = folder; logger = log;
        for (String c : d.getCommands()) commands.put(c, new PluginCommand());
    }

    public void onEnable() { }
    public void onDisable() { }

    public PluginCommand getCommand(String name) { return commands.get(name); }
    public PluginDescriptionFile getDescription() { return description; }
    public Logger getLogger() { return logger; }
    public InputStream getResource(String name) { return loader.getResourceAsStream(name); }

    public void saveDefaultConfig() {
        Path f = dataFolder.resolve("config.yml");
        if (Files.exists(f)) return;
        try (InputStream in = getResource("config.yml")) {
            Files.createDirectories(dataFolder);
            Files.copy(in, f);
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        Path f = dataFolder.resolve("config.yml");
        // Reads the data folder's file, else the jar's; unlike Bukkit, the jar's config.yml never
        // supplies defaults for keys missing from the file.
        try (InputStream in = Files.exists(f) ? Files.newInputStream(f) : getResource("config.yml")) {
            config = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
