/*
 * Tests the request stage of a trade: sending by /trade or by the head menu, then accepting,
 * declining, cancelling, /tradeinfo and expiry. It drives a Host with joins, commands, menu clicks
 * and ticks. The request map is read by the target's UUID, and a newer request to the same player
 * takes the older one's place. Expiry is tested by ticking 1,200 ticks, one minute, and by putting
 * in a request whose time has already passed.
 */
package fr.jalletec.tradeplugin;

import static fr.jalletec.tradeplugin.Host.count;
import static fr.jalletec.tradeplugin.Host.got;
import static org.junit.jupiter.api.Assertions.*;

import fr.jalletec.tradeplugin.session.TradeRequest;
import fr.jalletec.tradeplugin.session.TradeSession;
import fr.jalletec.tradeplugin.util.Lang;

import java.nio.file.Path;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Sending, accepting, declining, cancelling and looking at a request. */
class TradeRequestTest {
    /**
     * A fresh directory per test, so each Host writes its own plug-in folder.
     */
    @TempDir Path dir;

    /**
     * Alice and Bob join without op, and most tests start from these two.
     */
    private Host two() throws Exception { return new Host(dir).run("join Alice", "join Bob"); }

    @Test void tradeSendsAClickableRequestThatExpiresAfter1200Ticks() throws Exception {
        Host h = two().run("Alice /trade Bob");
        Player alice = h.p("Alice"), bob = h.p("Bob");
        // A direct request carries only the accept button, which runs /accepttrade with the
        // requester's name.
        assertEquals("chat: " + Lang.t("trade-request-from", Map.of("player", "Alice")) + " "
                + Lang.raw("accept-button") + " {run_command /accepttrade Alice}", bob.received.get(0));
        assertTrue(bob.received.contains("sound: BLOCK_NOTE_BLOCK_PLING"));
        assertTrue(got(alice, "trade-request-sent", "player", "Bob"));
        // After 1,199 ticks the request is still alive. The 1,200th tick expires it, warns both
        // sides and empties the map.
        h.ticks(1199);
        assertFalse(got(bob, "trade-expiring"));
        h.ticks(1);
        assertTrue(got(bob, "trade-expiring") && got(alice, "trade-expiring"));
        assertTrue(h.plugin.getTradeRequests().isEmpty());
    }

    @Test void aNewerRequestOutlivesTheOlderOnesExpiry() throws Exception {
        Host h = two().run("join Carol", "Alice /trade Bob");
        // Carol's request at tick 600 replaces Alice's in Bob's entry. At tick 1,200, Alice's old
        // timer must neither warn Bob nor remove Carol's request.
        h.ticks(600);
        h.run("Carol /trade Bob");
        h.ticks(600);
        assertFalse(got(h.p("Bob"), "trade-expiring"));
        assertEquals(h.p("Carol"), h.plugin.getTradeRequests().get(h.p("Bob").getUniqueId()).getRequester());
        // Carol's own minute ends at 600 + 1,200 = 1,800 ticks. Alice, whose request was replaced,
        // is never warned.
        h.ticks(600);
        assertTrue(got(h.p("Carol"), "trade-expiring"));
        assertFalse(got(h.p("Alice"), "trade-expiring"));
    }

    @Test void aNewerRequestOutlivesAnOlderMenuRequestsExpiry() throws Exception {
        // /trade with no name opens the menu, and slot 0 holds Bob's head, so the same replacement
        // rule is checked for a request sent from the menu.
        Host h = two().run("join Carol", "Alice /trade", "Alice click 0");
        h.ticks(600);
        h.run("Carol /trade Bob");
        h.ticks(600);
        assertFalse(got(h.p("Bob"), "trade-expiring"));
        assertEquals(h.p("Carol"), h.plugin.getTradeRequests().get(h.p("Bob").getUniqueId()).getRequester());
    }

    @Test void usageOfflineSelfAndConsoleAreRefused() throws Exception {
        // All these run before any request exists, so accept and decline with Alice's name give
        // no-valid-request and open nothing.
        Host h = two().run("Alice /trade Zed", "Alice /trade Alice", "Bob /accepttrade", "Bob /accepttrade Zed",
                "Bob /accepttrade Alice", "Bob /declinetrade", "Bob /declinetrade Zed", "Bob /declinetrade Alice",
                "/trade Bob", "/accepttrade Alice", "/declinetrade Alice", "/canceltrade", "/tradeinfo");
        Player alice = h.p("Alice"), bob = h.p("Bob");
        assertTrue(got(alice, "player-offline", "player", "Zed") && got(alice, "cannot-trade-yourself"));
        assertTrue(got(bob, "usage-accepttrade") && got(bob, "usage-declinetrade"));
        // Bob hears that Zed is offline twice, once from accept and once from decline. Each of the
        // five console commands gets only-players.
        assertEquals(2, count(bob.received, "player-offline", "player", "Zed"));
        assertEquals(2, count(bob.received, "no-valid-request"));
        assertEquals(5, count(h.server.lines, "only-players"));
        assertTrue(h.plugin.getTradeRequests().isEmpty() && h.plugin.getTradeSessions().isEmpty());
    }

    @Test void menuListsTheOtherPlayersHeadsAndAClickSendsTheRequest() throws Exception {
        Host h = two().run("Alice /trade");
        Player alice = h.p("Alice"), bob = h.p("Bob");
        // The menu lists only the other players: Bob's head is in slot 0 and nothing follows,
        // since Alice herself is left out.
        Inventory menu = alice.getOpenInventory().getTopInventory();
        assertEquals(Lang.raw("trade-menu-title"), alice.getOpenInventory().getTitle());
        assertEquals("Bob", menu.getItem(0).getItemMeta().getDisplayName());
        assertNull(menu.getItem(1));
        assertTrue(got(alice, "trade-click-player"));
        // Clicking a head closes the menu and sends the request with both an accept and a decline
        // button.
        h.run("Alice click 0");
        assertNull(alice.getOpenInventory());
        assertTrue(bob.received.get(0).endsWith(Lang.raw("accept-button") + " {run_command /accepttrade Alice} "
                + Lang.raw("decline-button") + " {run_command /declinetrade Alice}"));
        assertEquals(alice, h.plugin.getTradeRequests().get(bob.getUniqueId()).getRequester());
        assertEquals(Material.PLAYER_HEAD, menu.getItem(0).getType());
    }

    @Test void menuHoldsNineHeadsAtMostAndRefusesAHeadGoneOffline() throws Exception {
        Host h = new Host(dir).run("join Alice");
        // Ten other players join, one more than the nine-slot menu holds. P0 to P8 fill it in join
        // order.
        for (int i = 0; i < 10; i++) h.run("join P" + i);
        h.run("Alice /trade");
        Inventory menu = h.p("Alice").getOpenInventory().getTopInventory();
        assertEquals(9, menu.getSize());
        for (int i = 0; i < 9; i++) assertEquals("P" + i, menu.getItem(i).getItemMeta().getDisplayName());
        // Removing P0 from the server's player map leaves slot 0 pointing at someone offline. The
        // click is refused, the menu closes and no request is stored.
        h.server.players.remove("P0");
        h.run("Alice click 0");
        assertTrue(got(h.p("Alice"), "player-offline", "player", "P0"));
        assertNull(h.p("Alice").getOpenInventory());
        assertTrue(h.plugin.getTradeRequests().isEmpty());
    }

    @Test void acceptOpensOneSharedWindowForBoth() throws Exception {
        Host h = two().run("Alice /trade Bob", "Bob /accepttrade Alice");
        Player alice = h.p("Alice"), bob = h.p("Bob");
        // Both players view the very same top inventory, and the session map holds the same
        // session under both UUIDs.
        assertSame(alice.getOpenInventory().getTopInventory(), bob.getOpenInventory().getTopInventory());
        assertTrue(bob.getOpenInventory().getTitle().startsWith("Trade: "));
        TradeSession s = h.plugin.getTradeSessions().get(alice.getUniqueId());
        assertSame(s, h.plugin.getTradeSessions().get(bob.getUniqueId()));
        assertTrue(got(alice, "interface-opened") && got(bob, "interface-opened"));
        assertTrue(h.plugin.getTradeRequests().isEmpty());
    }

    @Test void anExpiredRequestCannotBeAcceptedNorShown() throws Exception {
        Host h = two();
        Player alice = h.p("Alice"), bob = h.p("Bob");
        // A request whose time lies one millisecond in the past has already expired without any
        // tick running.
        long past = System.currentTimeMillis() - 1;
        h.plugin.getTradeRequests().put(bob.getUniqueId(), new TradeRequest(alice, bob, past));
        h.run("Bob /accepttrade Alice");
        // The accept removed the first request, so a second one is put in to test /tradeinfo. Both
        // commands report trade-expiring and neither opens a window.
        h.plugin.getTradeRequests().put(bob.getUniqueId(), new TradeRequest(alice, bob, past));
        h.run("Bob /tradeinfo");
        assertEquals(2, count(bob.received, "trade-expiring"));
        assertTrue(h.plugin.getTradeRequests().isEmpty() && h.plugin.getTradeSessions().isEmpty());
        assertNull(bob.getOpenInventory());
    }

    @Test void declineRemovesTheRequestAndTellsBoth() throws Exception {
        // Declining tells Bob whom he declined, tells Alice who declined, and drops the entry.
        Host h = two().run("Alice /trade Bob", "Bob /declinetrade Alice");
        assertTrue(got(h.p("Bob"), "trade-declined", "player", "Alice"));
        assertTrue(got(h.p("Alice"), "trade-decline-notify", "player", "Bob"));
        assertTrue(h.plugin.getTradeRequests().isEmpty());
    }

    @Test void cancelDropsTheIncomingRequestFirstThenTheOutgoingOne() throws Exception {
        // Alice has an outgoing request to Bob and an incoming one from Carol. The first cancel
        // drops Carol's, the second drops Alice's own, and the third finds none.
        Host h = two().run("join Carol", "Alice /trade Bob", "Carol /trade Alice", "Alice /canceltrade");
        assertTrue(got(h.p("Carol"), "trade-canceled-by", "player", "Alice"));
        assertEquals(1, h.plugin.getTradeRequests().size());
        h.run("Alice /canceltrade");
        assertTrue(got(h.p("Bob"), "trade-canceled-by", "player", "Alice"));
        assertTrue(h.plugin.getTradeRequests().isEmpty());
        h.run("Alice /canceltrade");
        assertTrue(got(h.p("Alice"), "no-valid-request"));
    }

    @Test void tradeInfoShowsTheRequesterAndTheWholeSecondsLeft() throws Exception {
        Host h = two().run("Alice /trade Bob", "Bob /tradeinfo", "Alice /tradeinfo");
        // The time left is shown in whole seconds, so either 59 or 60 is accepted, depending on
        // how the elapsed milliseconds round.
        assertTrue(got(h.p("Bob"), "tradeinfo-details", "player", "Alice", "seconds", "59")
                || got(h.p("Bob"), "tradeinfo-details", "player", "Alice", "seconds", "60"));
        // Alice only sent a request, and /tradeinfo looks at requests received, so she gets
        // no-valid-request.
        assertTrue(got(h.p("Alice"), "no-valid-request"));
    }
}
