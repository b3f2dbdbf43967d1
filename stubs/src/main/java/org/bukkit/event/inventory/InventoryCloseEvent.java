package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryView;

/** Stand-in for the Bukkit API: fired after a window closed. */
public final class InventoryCloseEvent {
    private final InventoryView view;

    public InventoryCloseEvent(InventoryView view) { this.view = view; }

    public InventoryView getView() { return view; }
    public Player getPlayer() { return view.getPlayer(); }
}
