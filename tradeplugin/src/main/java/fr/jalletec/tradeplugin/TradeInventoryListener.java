/*
 * Controls inventory interaction for trading. Clicks in the /trade menu send a trade request.
 * Clicks, drags and closes in a window whose title starts with "Trade: " are checked against the
 * session stored under the player's UUID. In a session, placeholders can't move, each player may
 * touch only the columns canModify allows, their own button toggles validation, and once validated
 * they can change nothing in the top inventory. Closing an unfinished session's window cancels it.
 * Requests last sixty seconds and are keyed by the receiving player.
 */
package fr.jalletec.tradeplugin;

import fr.jalletec.tradeplugin.session.TradeRequest;
import fr.jalletec.tradeplugin.session.TradeSession;

import java.util.Map;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public final class TradeInventoryListener implements Listener {
    private final TradePlugin plugin;

    public TradeInventoryListener(TradePlugin pl) {
        plugin = pl;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        Inventory top = e.getView().getTopInventory();
        Inventory click = e.getClickedInventory();
        String title = e.getView().getTitle();
        Player p = (Player) e.getWhoClicked();

        /* Menu principal /trade */
        if (title.equals(Lang.t("trade-menu-title"))) {
            // handleMenuClick cancels every click in this menu, so heads can never be taken out.
            handleMenuClick(e, p);
            return;
        }

        /* Session en cours */
        if (!title.startsWith("Trade: "))
            return;
        // Both players map to the same session object, so either side's events reach it.
        TradeSession s = plugin.getTradeSessions().get(p.getUniqueId());
        if (s == null)
            return;

        // A double-click gathers like items from the whole view, the other zone included.
        if (e.getAction() == InventoryAction.COLLECT_TO_CURSOR && fr.jalletec.tradeplugin.listeners.TradeInventoryListener
                .collectsFromLockedSlot(top, s, p, e.getCursor())) {
            // When the helper reports a locked slot, the whole double-click is refused, including
            // items it would have gathered from the player's own zone.
            e.setCancelled(true);
            p.sendMessage(ChatColor.RED + "[EasyTrade] " + Lang.t("cannot-modify-other-zone"));
            return;
        }

        /* Clic dans l’inventaire du haut */
        if (click != null && click.equals(top)) {
            // For the top inventory the raw slot is its index, so col is the column: raw slot 23
            // gives column 5 of the third row. Zones are decided by column through canModify.
            int slot = e.getRawSlot();
            int col = slot % 9;
            ItemStack cur = e.getCurrentItem();

            boolean ownLeftBtn = slot == TradeSession.BTN_REQUESTER && p.equals(s.getRequester());
            boolean ownRightBtn = slot == TradeSession.BTN_TARGET && p.equals(s.getTarget());

            // The button check comes before the validated check, so a validated player can still
            // click again to withdraw validation.
            if (ownLeftBtn || ownRightBtn) {
                e.setCancelled(true);
                s.toggleValidation(p);
                return;
            }
            // Placeholders are rejected silently, before the zone check, so filler slots produce
            // no warning.
            if (TradeSession.isPlaceholder(cur)) {
                e.setCancelled(true);
                return;
            }
            if (!s.canModify(p, col)) {
                e.setCancelled(true);
                p.sendMessage(ChatColor.RED + "[EasyTrade] " + Lang.t("cannot-modify-other-zone"));
                return;
            }
            // If the player has not validated, the event stays uncancelled and Bukkit performs the
            // normal move inside their own zone.
            if (s.isValidated(p)) {
                e.setCancelled(true);
                p.sendMessage(ChatColor.RED + "[EasyTrade] " + Lang.t("already-validated"));
            }
            return;
        }

        /* Shift‑clic rapide depuis l’inventaire du bas */
        if (e.isShiftClick() && click != null && click.equals(p.getInventory())) {
            ItemStack it = e.getCurrentItem();
            if (TradeSession.isPlaceholder(it)) {
                e.setCancelled(true);
                return;
            }

            if (s.isValidated(p)) {
                e.setCancelled(true);
                p.sendMessage(ChatColor.RED + "[EasyTrade] " + Lang.t("already-validated"));
                return;
            }
            // Always cancelled, so the vanilla shift-click never runs; on false the player is warned.
            boolean ok = s.addItemShift(p, it);
            e.setCancelled(true);
            if (!ok)
                p.sendMessage(ChatColor.RED + "[EasyTrade] " + Lang.t("inventory-full"));
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent e) {
        String title = e.getView().getTitle();
        if (!title.startsWith("Trade: "))
            return;

        Player p = (Player) e.getWhoClicked();
        TradeSession s = plugin.getTradeSessions().get(p.getUniqueId());
        if (s == null)
            return;

        // Raw slots from 54 up are the player's own inventory and are left alone. One forbidden
        // top slot, or any top slot once the player has validated, cancels the whole drag.
        for (int rawSlot : e.getRawSlots()) {
            // Raw slots below 54 are treated as the top trade grid, which means a six-row top
            // inventory.
            if (rawSlot >= 54)
                continue; // haut uniquement
            int col = rawSlot % 9;
            // The placeholder is read from the top inventory at the dragged raw slot; a
            // placeholder or a locked column refuses the drag before validation is checked.
            if (TradeSession.isPlaceholder(e.getView().getTopInventory().getItem(rawSlot)) || !s.canModify(p, col)) {
                e.setCancelled(true);
                p.sendMessage(ChatColor.RED + "[EasyTrade] " + Lang.t("cannot-modify-other-zone"));
                return;
            }
            if (s.isValidated(p)) {
                e.setCancelled(true);
                p.sendMessage(ChatColor.RED + "[EasyTrade] " + Lang.t("already-validated"));
                return;
            }
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent e) {
        if (!e.getView().getTitle().startsWith("Trade: "))
            return;
        Player p = (Player) e.getPlayer();
        TradeSession s = plugin.getTradeSessions().get(p.getUniqueId());
        // Completed sessions are skipped, so closing the windows after a finished trade does not
        // undo it; the closing player is passed to cancelTrade.
        if (s != null && !s.isCompleted())
            s.cancelTrade(p);
    }

    /* === Menu /trade === */
    private void handleMenuClick(InventoryClickEvent e, Player player) {
        // Cancelled first, so even clicks on empty slots or in the player's own inventory change
        // nothing while the menu is open.
        e.setCancelled(true);
        if (e.getCurrentItem() == null || e.getCurrentItem().getType() != Material.PLAYER_HEAD)
            return;

        SkullMeta meta = (SkullMeta) e.getCurrentItem().getItemMeta();
        // The head's display name is the exact player name set when the menu was built; a player
        // who has since left gives null.
        Player target = Bukkit.getPlayerExact(meta.getDisplayName());
        if (target == null) {
            player.sendMessage(
                    ChatColor.RED + "[EasyTrade] " + Lang.t("player-offline", Map.of("player", meta.getDisplayName())));
            player.closeInventory(); // ferme si absent
            return;
        }
        sendTradeRequest(player, target);
        player.closeInventory(); // ferme après l’envoi
    }

    private void sendTradeRequest(Player requester, Player target) {
        // 60000 ms is 60 seconds, the same span as the 1200-tick delay below at 20 ticks per
        // second.
        long expiry = System.currentTimeMillis() + 60000;
        TradeRequest request = new TradeRequest(requester, target, expiry);
        // A new request replaces any earlier one for the same target, so each target holds at most
        // one pending request.
        plugin.getTradeRequests().put(target.getUniqueId(), request);

        TextComponent root = new TextComponent(
                Lang.t("trade-request-from", Map.of("player", requester.getName())) + " ");
        TextComponent accept = new TextComponent(Lang.t("accept-button"));
        accept.setColor(ChatColor.GREEN);
        accept.setClickEvent(new ClickEvent(
                ClickEvent.Action.RUN_COMMAND, "/accepttrade " + requester.getName()));
        root.addExtra(accept);
        target.spigot().sendMessage(root);

        requester.sendMessage(ChatColor.GREEN + "[EasyTrade] "
                + Lang.t("trade-request-sent", Map.of("player", target.getName())));
        target.playSound(target.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 1f);

        // Runs 1200 ticks later and removes this request if it is still the one stored for the target.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The check compares by reference: if the request was accepted, it was removed; if it
            // was replaced, the map holds a newer object. Either way neither player gets the
            // expiry message.
            if (plugin.getTradeRequests().get(target.getUniqueId()) == request) {
                target.sendMessage("§c[EasyTrade] " + Lang.t("trade-expiring"));
                requester.sendMessage("§c[EasyTrade] " + Lang.t("trade-expiring"));
                plugin.getTradeRequests().remove(target.getUniqueId());
            }
        }, 1200L);
    }
}
