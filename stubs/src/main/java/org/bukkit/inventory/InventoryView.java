package org.bukkit.inventory;

import org.bukkit.entity.Player;

/**
 * Stand-in for the Bukkit API: an open window, the shown inventory on top and the player's own
 * below; the bottom's raw slots follow the top's. The cursor holds what the player picked up.
 */
public final class InventoryView {
    private final Player player;
    private final Inventory top, bottom;
    private ItemStack cursor;

    public InventoryView(Player player, Inventory top, Inventory bottom) { this.player = player; this.top = top; this.bottom = bottom; }

    public Player getPlayer() { return player; }
    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return bottom; }
    public String getTitle() { return top.getTitle(); }
    public ItemStack getCursor() { return cursor != null && cursor.getAmount() <= 0 ? null : cursor; }
    public void setCursor(ItemStack it) { cursor = it; }
}
