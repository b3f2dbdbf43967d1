package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** Stand-in for the Bukkit API: a click in an open window; the host carries it out unless cancelled. */
public final class InventoryClickEvent {
    private final InventoryView view;
    private final Inventory clicked;
    private final int rawSlot, slot;
    private final InventoryAction action;
    private final boolean shift;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, Inventory clicked, int rawSlot, int slot, InventoryAction action, boolean shift) {
        this.view = view; this.clicked = clicked; this.rawSlot = rawSlot; this.slot = slot; this.action = action; this.shift = shift;
    }

    public InventoryView getView() { return view; }
    public Inventory getClickedInventory() { return clicked; }
    public Player getWhoClicked() { return view.getPlayer(); }
    public InventoryAction getAction() { return action; }
    public ItemStack getCursor() { return view.getCursor(); }
    public int getRawSlot() { return rawSlot; }
    /**
     * Goes straight to the slot of the clicked inventory, so a null clicked inventory would throw
     * here, whereas Bukkit gives null for a click outside the window.
     */
    public ItemStack getCurrentItem() { return clicked.getItem(slot); }
    public boolean isShiftClick() { return shift; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean c) { cancelled = c; }
}
