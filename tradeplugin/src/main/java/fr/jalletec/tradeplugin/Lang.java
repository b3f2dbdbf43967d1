package fr.jalletec.tradeplugin;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Gestionnaire de langues : charge le YAML selon config.yml
 */
public final class Lang {
    private static YamlConfiguration msg;

    /** Appelé à l’activation du plugin puis sur /tradereload */
    public static void init(JavaPlugin plugin) {
        plugin.saveDefaultConfig();                       // copie config.yml si absent
        String langCode = plugin.getConfig()
                .getString("language", "fr")
                .toLowerCase();

        // Only "en" selects the English file. Any other code, including an unknown one, falls back
        // to French.
        String file = "messages_" + (langCode.equals("en") ? "en" : "fr") + ".yml";
        msg = YamlConfiguration.loadConfiguration(
                new InputStreamReader(plugin.getResource(file), StandardCharsets.UTF_8)
        );
    }

    /** Récupère une chaîne ; la variante avec vars remplace les %paramètres% */
    public static String t(String key) {
        // A missing key shows as ¤key¤ rather than null, so gaps in a language file show up in
        // game.
        return msg.getString(key, "¤" + key + "¤");
    }
    /**
     * Every %name% occurrence is replaced; a null map returns the raw text.
     */
    public static String t(String key, Map<String,String> vars) {
        String s = t(key);
        if (vars != null)
            for (var e : vars.entrySet())
                s = s.replace("%" + e.getKey() + "%", e.getValue());
        return s;
    }
}
