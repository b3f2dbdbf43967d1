/*
 * Tests the plug-in's start and stop, help text, config reload and update check by driving a Host.
 * Each test builds a fresh plug-in folder, runs console lines such as joins and player commands,
 * and then reads what each Player received and what the server recorded. The update tests point
 * update-url at a local file. The check runs on its own thread, so the tests wait for it by
 * polling with ticks. Most expected text is built from Lang keys rather than fixed words.
 */
package fr.jalletec.tradeplugin;

import static fr.jalletec.tradeplugin.Host.count;
import static fr.jalletec.tradeplugin.Host.got;
import static org.junit.jupiter.api.Assertions.*;

import fr.jalletec.tradeplugin.util.Lang;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Enabling, help, reload and the update check. */
class TradePluginTest {
    /**
     * JUnit gives each test its own empty directory, so every Host starts with no plug-in folder
     * and writes its config afresh.
     */
    @TempDir Path dir;

    /**
     * Writes version.txt holding 9.9 and points update-url at its file URI, so the update check
     * reads a local file and always finds version 9.9.
     */
    private Host withUpdate(Path d) throws Exception {
        Files.createDirectories(d);
        Path v = Files.writeString(d.resolve("version.txt"), "9.9\n");
        return new Host(d, "update-url: \"" + v.toUri() + "\"");
    }

    /**
     * Compares whole recorded lines, so text must equal the message exactly after the plug-in
     * prefix and the log level.
     */
    private static boolean logged(Host h, String level, String text) {
        return h.server.lines.contains("[TradePlugin] " + level + ": " + text);
    }

    /** Waits until the update check has told the players online, which it logs last. */
    private static void awaitNotice(Host h) throws InterruptedException {
        // Host.await polls at most 500 times, sleeping 10 ms and ticking each time, so this fails
        // after about five seconds if no notice comes.
        h.await(() -> logged(h, "INFO", Lang.t("update-available", Map.of("version", "9.9"))));
    }

    @Test void enablesWithConfigAndEveryCommandThenDisables() throws Exception {
        Host h = new Host(dir);
        assertTrue(Files.exists(dir.resolve("plugins/TradePlugin/config.yml")));
        assertTrue(logged(h, "INFO", Lang.t("plugin-enabled")));
        assertEquals(9, h.plugin.getDescription().getCommands().size());
        // Runs every declared command once from the console, and each one must add at least one
        // recorded line, either a reply or a refusal such as only-players.
        for (String c : h.plugin.getDescription().getCommands()) {
            int n = h.server.lines.size();
            h.run("/" + c);
            assertTrue(h.server.lines.size() > n, c);
        }
        // Stopping the server disables the plug-in, which must log its own message.
        h.server.stop();
        assertTrue(logged(h, "INFO", Lang.t("plugin-disabled")));
    }

    @Test void helpListsPlayerAndOperatorLinesToAnySender() throws Exception {
        // Bob joins without op, so the operator lines must reach a plain player as well as the
        // console.
        Host h = new Host(dir).run("join Bob", "Bob /tradehelp", "/tradehelp");
        for (String k : List.of("help-header", "help-player-title", "help-line-trade", "help-line-trade-direct",
                "help-line-accepttrade", "help-line-declinetrade", "help-line-canceltrade", "help-line-tradeinfo",
                "help-operator-title", "help-line-updateconfirm", "help-line-togglenotif", "help-line-tradereload")) {
            assertTrue(got(h.p("Bob"), k), k);
            assertTrue(count(h.server.lines, k) >= 2, k);
        }
    }

    @Test void reloadNeedsPermissionAndSwitchesTheLanguage() throws Exception {
        // The override starts the plug-in in French, and Bob, who has no op, is refused in French
        // as the very first thing he receives.
        Host h = new Host(dir, "language: fr").run("join Op op", "join Bob", "Bob /tradereload");
        assertEquals("chat: [EasyTrade] Vous n'avez pas la permission.", h.p("Bob").received.get(0));
        Path cfg = dir.resolve("plugins/TradePlugin/config.yml");
        // Switching the file to English before the operator's reload shows that the reply is built
        // after the new config and messages are read.
        Files.writeString(cfg, Files.readString(cfg).replace("language: fr", "language: en"));
        h.run("Op /tradereload");
        assertEquals("chat: [EasyTrade] Configuration and messages reloaded.", h.p("Op").received.get(0));
    }

    @Test void updateNoticeReachesPermittedPlayersOnlineAndJoining() throws Exception {
        // Op joins as operator and Bob without. The notice comes from another thread, so the test
        // waits for it before asserting.
        Host h = withUpdate(dir).run("join Op op", "join Bob");
        awaitNotice(h);
        // The notice is one chat line made of the translated text, the raw click-here label and
        // its open-URL click action.
        assertTrue(h.p("Op").received.contains("chat: " + Lang.t("update-available", Map.of("version", "9.9")) + " " + Lang.raw("update-click-here") + " {open_url https://updates.example}"));
        h.run("join Late op");
        // An operator joining after the check has finished gets the notice exactly once.
        assertEquals(1, count(h.p("Late").received, "update-available", "version", "9.9"));
        // Bob lacks the permission, so he receives nothing at all.
        assertTrue(h.p("Bob").received.isEmpty());
    }

    @Test void unreachableUpdateUrlOnlyLogsAWarning() throws Exception {
        // Points update-url at a file that is never created, so the read fails.
        Host h = new Host(dir, "update-url: \"" + dir.resolve("missing.txt").toUri() + "\"").run("join Op op");
        h.await(() -> h.server.lines.stream().anyMatch(l -> l.startsWith("[TradePlugin] WARNING: ")));
        // A few extra ticks give any later task a chance to run before the test asserts that
        // nothing was stored or sent.
        h.ticks(5);
        assertNull(h.plugin.getLatestVersion());
        assertTrue(h.p("Op").received.isEmpty());
    }

    @Test void updateConfirmShowsTheNoticeAgainOrNoUpdate() throws Exception {
        // Each Host needs its own folder, so the two plug-ins run in subfolders a and b.
        Host none = new Host(dir.resolve("a"), "update-url: \"" + dir.resolve("missing.txt").toUri() + "\"");
        // With no version found, the operator hears no-update, Bob is refused for lack of
        // permission and the console is refused for not being a player.
        none.run("join Op op", "join Bob", "Op /updateconfirm", "Bob /updateconfirm", "/updateconfirm");
        assertTrue(got(none.p("Op"), "no-update"));
        assertTrue(got(none.p("Bob"), "no-permission"));
        assertEquals(1, count(none.server.lines, "only-players"));

        Host h = withUpdate(dir.resolve("b")).run("join Op op");
        awaitNotice(h);
        // Counting before and after shows that /updateconfirm sends exactly one more copy of the
        // same notice.
        long before = count(h.p("Op").received, "update-available", "version", "9.9");
        h.run("Op /updateconfirm");
        assertEquals(before + 1, count(h.p("Op").received, "update-available", "version", "9.9"));
    }

    @Test void toggleFlipsTheHalfHourlyReminders() throws Exception {
        Host h = withUpdate(dir).run("join Op op");
        Player op = h.p("Op");
        awaitNotice(h);
        long n = count(op.received, "update-available", "version", "9.9");
        // At 20 ticks a second, 36,000 ticks make 30 minutes, and exactly one more reminder
        // arrives in that span.
        h.ticks(36_000);
        assertEquals(n + 1, count(op.received, "update-available", "version", "9.9"));
        h.run("Op /toggleupdatenotifications");
        // The toggle's reply, the translated prefix and the raw state word, is the last chat line.
        assertEquals("chat: " + Lang.t("notif-now") + " " + Lang.raw("disabled") + ".", op.received.get(op.received.size() - 1));
        h.ticks(36_000);
        // While reminders are off, a full period passes with no new notice.
        assertEquals(n + 1, count(op.received, "update-available", "version", "9.9"));
        h.run("Op /toggleupdatenotifications");
        assertEquals("chat: " + Lang.t("notif-now") + " " + Lang.raw("enabled") + ".", op.received.get(op.received.size() - 1));
        h.ticks(36_000);
        // Once turned back on, the next period brings one reminder again, making n + 2 in all.
        assertEquals(n + 2, count(op.received, "update-available", "version", "9.9"));
    }
}
