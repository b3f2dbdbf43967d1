package fr.jalletec.tradeplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.jalletec.tradeplugin.util.Lang;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;

import org.bukkit.entity.Player;

import standin.Server;

/** The plug-in as the stand-in host's console loads it, from the built classes. */
final class Host {
    final Server server;
    final TradePlugin plugin;

    /** overrides: config.yml lines "key: value" put in place of the shipped ones before enabling. */
    Host(Path dir, String... overrides) throws Exception {
        if (overrides.length > 0) {
            String cfg = Files.readString(Path.of("target/classes/config.yml"));
            for (String o : overrides)
                cfg = cfg.replaceAll("(?m)^" + o.substring(0, o.indexOf(':')) + ":.*$", Matcher.quoteReplacement(o));
            Files.createDirectories(dir.resolve("plugins/TradePlugin"));
            Files.writeString(dir.resolve("plugins/TradePlugin/config.yml"), cfg);
        }
        server = new Server(dir);
        plugin = (TradePlugin) server.load(Path.of("target/classes"));
    }

    Host run(String... lines) { for (String l : lines) server.exec(l); return this; }
    Player p(String name) { return server.players.get(name); }
    void ticks(int n) { for (int i = 0; i < n; i++) server.tick(); }

    /** Ticks until the condition holds, for what the update check does on its own thread. */
    void await(BooleanSupplier c) throws InterruptedException {
        for (int i = 0; i < 500 && !c.getAsBoolean(); i++) { Thread.sleep(10); server.tick(); }
        assertTrue(c.getAsBoolean());
    }

    /** How many lines hold the message of key, with its placeholders as name, value pairs. */
    static long count(List<String> lines, String key, String... vars) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < vars.length; i += 2) m.put(vars[i], vars[i + 1]);
        String text = Lang.raw(key, m);
        synchronized (lines) { return lines.stream().filter(l -> l.contains(text)).count(); }
    }

    static boolean got(Player p, String key, String... vars) { return count(p.received, key, vars) > 0; }
}
