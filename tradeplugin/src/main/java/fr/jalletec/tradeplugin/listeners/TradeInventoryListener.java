/*
 * Routes inventory events for two windows: the player-head menu, matched by its localized title,
 * and the shared 54-slot trade grid, matched by the "Trade: " title prefix. A head click in the
 * menu becomes a trade request with accept and decline buttons that lapses after 60 s. Clicks,
 * drags and collect-to-cursor in the grid are checked against the clicker's TradeSession, looked
 * up by UUID, so each player changes only their own columns and only while not validated. Closing
 * the grid cancels any session that has not completed.
 */
package fr.jalletec.tradeplugin.listeners;

import fr.jalletec.tradeplugin.TradePlugin;
import fr.jalletec.tradeplugin.session.TradeRequest;
import fr.jalletec.tradeplugin.session.TradeSession;
import fr.jalletec.tradeplugin.util.Lang;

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
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public final class TradeInventoryListener implements Listener {

    private final TradePlugin plugin;

    public TradeInventoryListener(TradePlugin pl) {
        this.plugin = pl;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        Inventory top = e.getView().getTopInventory();
        Inventory click = e.getClickedInventory();
        String title = e.getView().getTitle();
        Player p = (Player) e.getWhoClicked();

        // The menu is tested first because its title is localized and does not carry the "Trade: "
        // prefix.
        if (title.equals(Lang.raw("trade-menu-title"))) {
            handleMenuClick(e, p);
            return;
        }

        // TradeSession builds its title as "Trade: " plus both names, so this prefix is what
        // identifies a trade grid; a player with no session entry is ignored.
        if (!title.startsWith("Trade: ")) return;
        TradeSession s = plugin.getTradeSessions().get(p.getUniqueId());
        if (s == null) return;

        // A double-click collect pulls matching items from anywhere in the view, not just the
        // clicked slot, so every top slot has to be checked.
        if (e.getAction() == InventoryAction.COLLECT_TO_CURSOR
                && collectsFromLockedSlot(top, s, p, e.getCursor())) {
            e.setCancelled(true);
            p.sendMessage(ChatColor.RED + Lang.t("cannot-modify-other-zone"));
            return;
        }

        if (click != null && click.equals(top)) {
            // In the top grid the raw slot equals the grid index 0-53, and the column is slot % 9;
            // for example slot 46 is column 1 and slot 52 is column 7.
            int slot = e.getRawSlot();
            int col = slot % 9;
            ItemStack cur = e.getCurrentItem();

            // Each player can press only their own button: the requester's at slot 46, the
            // target's at slot 52.
            boolean ownLeftBtn  = slot == TradeSession.BTN_REQUESTER && p.equals(s.getRequester());
            boolean ownRightBtn = slot == TradeSession.BTN_TARGET && p.equals(s.getTarget());
            if (ownLeftBtn || ownRightBtn) {
                e.setCancelled(true);
                s.toggleValidation(p);
                return;
            }

            // Separators and buttons, matched by material, can never be picked up or replaced.
            if (TradeSession.isPlaceholder(cur)) {
                e.setCancelled(true);
                return;
            }

            // The requester owns columns 0-3 and the target columns 5-8; column 4 holds the
            // separators.
            if (!s.canModify(p, col)) {
                e.setCancelled(true);
                p.sendMessage(ChatColor.RED + Lang.t("cannot-modify-other-zone"));
                return;
            }

            // A validated player's zone is frozen; in every other case the click is left
            // uncancelled so normal inventory handling applies.
            if (s.isValidated(p)) {
                e.setCancelled(true);
                p.sendMessage(ChatColor.RED + Lang.t("already-validated"));
            }
            return;
        }

        // A normal shift-click could drop the stack into any free top slot, including the other
        // player's zone, so it is always cancelled and placed through addItemShift instead.
        if (e.isShiftClick() && click != null && click.equals(p.getInventory())) {
            ItemStack it = e.getCurrentItem();
            if (it == null || it.getType() == Material.AIR || TradeSession.isPlaceholder(it)) {
                e.setCancelled(true);
                return;
            }
            if (s.isValidated(p)) {
                e.setCancelled(true);
                p.sendMessage(ChatColor.RED + Lang.t("already-validated"));
                return;
            }
            // Moves one item of the clicked stack into the first empty slot of the clicker's zone;
            // false means that zone has no empty slot.
            boolean ok = s.addItemShift(p, it);
            e.setCancelled(true);
            if (!ok) p.sendMessage(ChatColor.RED + Lang.t("inventory-full"));
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent e) {
        String title = e.getView().getTitle();
        if (!title.startsWith("Trade: ")) return;
        Player p = (Player) e.getWhoClicked();
        TradeSession s = plugin.getTradeSessions().get(p.getUniqueId());
        if (s == null) return;

        // Raw slots 54 and above are in the player's own inventory; any single bad grid slot
        // cancels the whole drag.
        for (int rawSlot : e.getRawSlots()) {
            if (rawSlot >= 54) continue;
            int col = rawSlot % 9;
            boolean invalid =
                    TradeSession.isPlaceholder(e.getView().getTopInventory().getItem(rawSlot))
                            || !s.canModify(p, col);
            if (invalid) {
                e.setCancelled(true);
                p.sendMessage(ChatColor.RED + Lang.t("cannot-modify-other-zone"));
                return;
            }
            if (s.isValidated(p)) {
                e.setCancelled(true);
                p.sendMessage(ChatColor.RED + Lang.t("already-validated"));
                return;
            }
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent e) {
        if (!e.getView().getTitle().startsWith("Trade: ")) return;
        Player p = (Player) e.getPlayer();
        TradeSession s = plugin.getTradeSessions().get(p.getUniqueId());
        // executeTrade sets completed before it closes both windows, so those closes do not undo a
        // finished trade.
        if (s != null && !s.isCompleted()) s.cancelTrade(p);
    }

    /**
     * True if any top slot holding an item similar to the cursor is off limits: a placeholder, a
     * slot outside the player's columns, or any slot once the player has validated. An empty or
     * air cursor returns false.
     */
    public static boolean collectsFromLockedSlot(Inventory top, TradeSession s, Player p, ItemStack cursor) {
        if (cursor == null || cursor.getType() == Material.AIR) return false;
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack it = top.getItem(slot);
            if (it == null || !it.isSimilar(cursor)) continue;
            if (TradeSession.isPlaceholder(it) || !s.canModify(p, slot % 9) || s.isValidated(p)) return true;
        }
        return false;
    }

    private void handleMenuClick(InventoryClickEvent e, Player player) {
        e.setCancelled(true);
        // The event is already cancelled, so clicks on empty slots or non-heads do nothing.
        if (e.getCurrentItem() == null || e.getCurrentItem().getType() != Material.PLAYER_HEAD) return;
        SkullMeta meta = (SkullMeta) e.getCurrentItem().getItemMeta();
        // The head's display name was set to the player's name when the menu was built; the lookup
        // fails if that player has left since.
        Player target = Bukkit.getPlayerExact(meta.getDisplayName());
        if (target == null) {
            player.sendMessage(ChatColor.RED + Lang.t("player-offline", Map.of(
                    "player", meta.getDisplayName()
            )));
            player.closeInventory();
            return;
        }
        sendTradeRequest(player, target);
        player.closeInventory();
    }

    /**
     * Builds the same kind of request as /trade, but adds a decline button and also plays the
     * sound to the requester.
     */
    private void sendTradeRequest(Player requester, Player target) {
        long expiry = System.currentTimeMillis() + 60000;
        TradeRequest request = new TradeRequest(requester, target, expiry);
        // Putting replaces any pending request to this target; the identity check in the expiry
        // task keeps the older task from removing the new one.
        plugin.getTradeRequests().put(target.getUniqueId(), request);

        TextComponent root = new TextComponent(Lang.t("trade-request-from", Map.of(
                "player", requester.getName()
        )) + " ");

        TextComponent accept = new TextComponent(Lang.raw("accept-button"));
        accept.setColor(ChatColor.GREEN);
        accept.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/accepttrade " + requester.getName()));
        root.addExtra(accept);

        root.addExtra(new TextComponent(" "));

        TextComponent decline = new TextComponent(Lang.raw("decline-button"));
        decline.setColor(ChatColor.RED);
        decline.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/declinetrade " + requester.getName()));
        root.addExtra(decline);

        target.spigot().sendMessage(root);
        target.playSound(target.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1, 1);
        requester.playSound(requester.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1, 1);

        requester.sendMessage(ChatColor.GREEN + Lang.t("trade-request-sent", Map.of(
                "player", target.getName()
        )));

        // 1200 ticks at 20 ticks per second is 60 s, the same span as the expiry stored in the
        // request.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (plugin.getTradeRequests().get(target.getUniqueId()) == request) {
                target.sendMessage(ChatColor.RED + Lang.t("trade-expiring"));
                requester.sendMessage(ChatColor.RED + Lang.t("trade-expiring"));
                plugin.getTradeRequests().remove(target.getUniqueId());
            }
        }, 1200);
    }
}
