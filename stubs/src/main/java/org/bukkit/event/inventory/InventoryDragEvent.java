package org.bukkit.event.inventory;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryView;

/** Stand-in for the Bukkit API: the cursor's items spread over raw slots; the host does it unless cancelled. */
public final class InventoryDragEvent {
    private final InventoryView view;
    private final Set<Integer> rawSlots;
    private boolean cancelled;

    public InventoryDragEvent(InventoryView view, Set<Integer> rawSlots) { this.view = view; this.rawSlots = rawSlots; }

    public InventoryView getView() { return view; }
    public Player getWhoClicked() { return view.getPlayer(); }
    public Set<Integer> getRawSlots() { return rawSlots; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean c) { cancelled = c; }
}
