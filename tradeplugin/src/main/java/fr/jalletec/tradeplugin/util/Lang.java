/*
 * Resolves chat messages from a bundled language YAML chosen by the plugin config, replacing
 * %name% placeholders and optionally adding a prefix. init must run before any lookup, since msg
 * stays null until then.
 */
package fr.jalletec.tradeplugin.util;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class Lang {
    public static String t(String key) {
        // A missing key yields the key wrapped in ¤ marks, so gaps show up in chat instead of
        // blank text.
        return format(msg.getString(key, "¤" + key + "¤"));
    }

    // Overload avec variables : Map<String, String>
    public static String t(String key, Map<String,String> vars) {
        String s = msg.getString(key, "¤" + key + "¤");
        if (vars != null) {
            // Each %name% token is replaced literally, e.g. "Hi %player%" with player=Steve gives
            // "Hi Steve".
            for (var e : vars.entrySet()) s = s.replace("%" + e.getKey() + "%", e.getValue());
        }
        return format(s);
    }

    // API “raw” si tu veux gérer l’affichage toi-même
    public static String raw(String key) { return msg.getString(key, "¤" + key + "¤"); }
    /**
     * Same substitution as t, but the prefix is never added.
     */
    public static String raw(String key, Map<String,String> vars) {
        String s = msg.getString(key, "¤" + key + "¤");
        if (vars != null) for (var e : vars.entrySet()) s = s.replace("%" + e.getKey() + "%", e.getValue());
        return s;
    }
    private static YamlConfiguration msg;
    private static String prefix = "[EasyTrade] ";
    private static boolean prefixEnabled = true;

    /**
     * Applied after substitution, so placeholder values cannot change the prefix.
     */
    private static String format(String raw) {
        return prefixEnabled ? prefix + raw : raw;
    }

    public static void init(JavaPlugin plugin) {
        plugin.saveDefaultConfig();
        String langCode = plugin.getConfig().getString("language", "fr").toLowerCase();
        // Any code other than "en" falls back to the French file.
        String file = "lang/messages_" + (langCode.equals("en") ? "en" : "fr") + ".yml";
        msg = YamlConfiguration.loadConfiguration(new InputStreamReader(plugin.getResource(file), StandardCharsets.UTF_8));
        prefix = plugin.getConfig().getString("prefix");
        // The prefix stays on when the config omits this setting.
        prefixEnabled = plugin.getConfig().getBoolean("prefix-enabled", true);
    }
}
