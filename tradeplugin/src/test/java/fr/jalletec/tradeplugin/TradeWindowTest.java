/*
 * Tests the shared trade window that opens once Bob accepts Alice's request. It covers placing
 * items in each zone, validating with the buttons, the countdown, the exchange and the ways a
 * trade is cancelled. Every session starts with Alice holding 10 diamonds and Bob 5 gold ingots.
 * Clicks and drags are given by raw slot: slots below 54 belong to the window, and 54 upward to
 * the clicker's own inventory. Results are read from window slots, main inventories, chat and the
 * session map.
 */
package fr.jalletec.tradeplugin;

import static fr.jalletec.tradeplugin.Host.got;
import static org.junit.jupiter.api.Assertions.*;

import fr.jalletec.tradeplugin.util.Lang;

import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The shared window. Alice (requester) owns columns 0-3 and button 46, Bob columns 5-8 and
 * button 52; raw slot 54 is the first slot of each one's own inventory.
 */
class TradeWindowTest {
    /**
     * Reassigned in one test so that a second Host gets a folder of its own.
     */
    @TempDir Path dir;

    /**
     * config holds optional config.yml overrides. The given items land first in each inventory, at
     * raw slot 54.
     */
    private Host open(String... config) throws Exception {
        return new Host(dir, config).run("join Alice", "join Bob", "give Alice diamond 10", "give Bob gold_ingot 5",
                "Alice /trade Bob", "Bob /accepttrade Alice");
    }

    /**
     * Both players share one top inventory, so Alice's view serves for either.
     */
    private static Inventory gui(Host h) { return h.p("Alice").getOpenInventory().getTopInventory(); }

    private static int amount(Player p, Material m) {
        int n = 0;
        // Slots 0 to 35 are the main inventory with the hotbar, so items still lying in the window
        // are not counted.
        for (int i = 0; i < 36; i++) {
            ItemStack it = p.getInventory().getItem(i);
            if (it != null && it.getType() == m) n += it.getAmount();
        }
        return n;
    }

    /** Both validate; the ticks until the exchange. */
    private static int ticksToTrade(Host h) {
        // Alice's button 46 and Bob's button 52 validate both sides. The loop then counts ticks
        // until Alice is told of success, or returns -1 after 1,000 ticks.
        h.run("Alice click 46", "Bob click 52");
        for (int t = 1; t <= 1000; t++) {
            h.ticks(1);
            if (got(h.p("Alice"), "trade-success")) return t;
        }
        return -1;
    }

    @Test void itemsChangeHandsWhenBothValidateAndTheCountdownEnds() throws Exception {
        // The final counts show that these clicks leave four of Alice's diamonds in her zone and
        // Bob's five gold ingots in slot 5.
        Host h = open().run("Alice click 54 shift", "Alice click 54 shift", "Alice click 54", "Alice drag 2 3",
                "Alice click 54", "Bob click 54", "Bob click 5");
        Player alice = h.p("Alice"), bob = h.p("Bob");
        // 101 ticks is the default countdown of 5 seconds at 20 ticks a second, plus the tick on
        // which the exchange runs.
        assertEquals(101, ticksToTrade(h));
        // Alice keeps 10 - 4 = 6 diamonds and gains all 5 gold. Bob ends with the 4 diamonds and
        // no gold.
        assertEquals(6, amount(alice, Material.DIAMOND));
        assertEquals(5, amount(alice, Material.GOLD_INGOT));
        assertEquals(4, amount(bob, Material.DIAMOND));
        assertEquals(0, amount(bob, Material.GOLD_INGOT));
        assertTrue(got(bob, "trade-success") && bob.received.stream().anyMatch(l -> l.startsWith("firework: ")));
        assertNull(alice.getOpenInventory());
        assertNull(bob.getOpenInventory());
        assertTrue(h.plugin.getTradeSessions().isEmpty());
    }

    @Test void countdownSettingIsClampedToOneToThirtySeconds() throws Exception {
        // A setting of 0 is raised to one second, 20 + 1 = 21 ticks, and 45 is lowered to thirty
        // seconds, 600 + 1 = 601 ticks.
        assertEquals(21, ticksToTrade(open("countdown-seconds: 0")));
        // A new folder is needed because the first Host already wrote its config under dir.
        dir = dir.resolve("high");
        assertEquals(601, ticksToTrade(open("countdown-seconds: 45")));
    }

    @Test void theOtherZoneSeparatorsButtonsAndLockedGatheringAreRefused() throws Exception {
        // Alice's extra ingot lands at raw 55 for the gathering check below. Bob, holding his gold
        // on the cursor, tries Alice's zone, the iron-bar separator, Alice's button and a drag
        // across both zones.
        Host h = open().run("give Alice gold_ingot 1", "Bob click 54", "Bob click 0", "Bob click 4", "Bob click 46",
                "Bob drag 3 5");
        Player bob = h.p("Bob");
        Inventory gui = gui(h);
        // None of it takes effect: slots 0 and 5 stay empty, the separator stays in place and
        // Alice is not validated.
        assertNull(gui.getItem(0));
        assertNull(gui.getItem(5));
        assertEquals(Material.IRON_BARS, gui.getItem(4).getType());
        assertFalse(h.plugin.getTradeSessions().get(bob.getUniqueId()).isValidated(h.p("Alice")));
        // Two of those refusals send the other-zone warning.
        assertEquals(2, Host.count(bob.received, "cannot-modify-other-zone"));
        // After Bob places his gold in slot 5, Alice's double-click with a gold ingot on the
        // cursor must not gather gold out of Bob's zone.
        h.run("Bob click 5", "Alice click 55", "Alice click 55 double");
        assertEquals(5, gui.getItem(5).getAmount());
        assertTrue(got(h.p("Alice"), "cannot-modify-other-zone"));
    }

    @Test void aValidatedSideIsFrozenAndUnvalidatingStopsTheCountdown() throws Exception {
        // One shift-click puts one diamond in slot 0. After Alice validates, both her click on her
        // zone and a second shift-click are refused.
        Host h = open().run("Alice click 54 shift", "Alice click 46", "Alice click 0", "Alice click 54 shift");
        Inventory gui = gui(h);
        assertEquals(1, gui.getItem(0).getAmount());
        assertNull(gui.getItem(1));
        // The refused click leaves nothing on her cursor.
        assertNull(h.p("Alice").getOpenInventory().getCursor());
        assertTrue(got(h.p("Alice"), "already-validated"));
        // Picking up the diamonds and dragging them into her own zone is also refused while she is
        // validated.
        h.run("Alice click 54", "Alice drag 1 2");
        assertNull(gui.getItem(1));
        h.run("Bob click 52");
        // Alice unvalidates 50 ticks into the countdown, and Bob is told. 200 more ticks, well
        // past the 100-tick countdown, bring no exchange.
        h.ticks(50);
        h.run("Alice click 46");
        assertTrue(got(h.p("Bob"), "other-canceled-validate", "player", "Alice"));
        h.ticks(200);
        assertFalse(got(h.p("Alice"), "trade-success"));
        assertEquals(Material.DIAMOND, gui.getItem(0).getType());
    }

    @Test void aFullInventoryCancelsTheTradeAndReturnsTheItems() throws Exception {
        // 2,240 cobblestone is 35 stacks of 64. Together with Bob's gold this fills all 36 slots,
        // leaving no room for the diamond.
        Host h = open().run("give Bob cobblestone 2240", "Alice click 54 shift", "Alice click 46", "Bob click 52");
        h.ticks(101);
        Player alice = h.p("Alice"), bob = h.p("Bob");
        assertTrue(got(alice, "inventory-full") && got(bob, "inventory-full"));
        // The cancel is reported with the raw unknown word in place of a player name.
        assertTrue(got(bob, "trade-canceled-by", "player", Lang.raw("unknown")));
        // Alice gets her diamond back, and Bob receives none.
        assertEquals(10, amount(alice, Material.DIAMOND));
        assertEquals(0, amount(bob, Material.DIAMOND));
        assertNull(bob.getOpenInventory());
        assertTrue(h.plugin.getTradeSessions().isEmpty());
    }

    @Test void noItemMovesUnlessBothSidesHaveRoom() throws Exception {
        // Here Alice is the full one: 35 cobblestone stacks next to her diamonds leave no room for
        // the gold.
        Host h = open().run("give Alice cobblestone 2240", "Alice click 54 shift", "Bob click 54", "Bob click 5",
                "Alice click 46", "Bob click 52");
        h.ticks(101);
        assertTrue(got(h.p("Alice"), "inventory-full"));
        // Her lack of room stops both directions. Bob gets no diamond and keeps his 5 gold, so
        // neither side makes a partial exchange.
        assertEquals(10, amount(h.p("Alice"), Material.DIAMOND));
        assertEquals(0, amount(h.p("Bob"), Material.DIAMOND));
        assertEquals(5, amount(h.p("Bob"), Material.GOLD_INGOT));
    }

    @Test void onCancelWhatFindsNoRoomDropsAndTheLaterSlotsStillGoBack() throws Exception {
        // Alice puts all 10 diamonds in zone slot 0, the emerald block in slot 2 and, by
        // shift-click, one gold ingot, keeping one ingot in her inventory. The cobblestone then
        // fills every free slot before she closes.
        Host h = open().run("give Alice gold_ingot 2", "give Alice emerald_block 1", "Alice click 54", "Alice click 0",
                "Alice click 56", "Alice click 2", "Alice click 55 shift", "give Alice cobblestone 2240", "Alice close");
        Player alice = h.p("Alice");
        // The diamonds and the emerald block find no room and drop. The gold placed between them
        // still stacks back onto her remaining ingot, giving 2.
        assertTrue(alice.received.contains("item dropped: DIAMOND x10"));
        assertTrue(alice.received.contains("item dropped: EMERALD_BLOCK x1"));
        assertEquals(2, amount(alice, Material.GOLD_INGOT));
    }

    @Test void closingTheWindowCancelsAndReturnsEachSidesItems() throws Exception {
        // When Bob closes the window, the trade is cancelled for both, Alice is told Bob
        // cancelled, and each side's offered items return to whoever put them in.
        Host h = open().run("Alice click 54 shift", "Bob click 54", "Bob click 5", "Bob close");
        Player alice = h.p("Alice"), bob = h.p("Bob");
        assertTrue(got(alice, "trade-canceled-by", "player", "Bob"));
        assertEquals(10, amount(alice, Material.DIAMOND));
        assertEquals(5, amount(bob, Material.GOLD_INGOT));
        assertNull(alice.getOpenInventory());
        assertTrue(h.plugin.getTradeSessions().isEmpty());
    }
}
