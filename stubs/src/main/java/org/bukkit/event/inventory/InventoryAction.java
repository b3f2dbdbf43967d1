package org.bukkit.event.inventory;

/** Stand-in for the Bukkit API: what a click is about to do. */
public enum InventoryAction { NOTHING, PICKUP_ALL, PLACE_ALL, SWAP_WITH_CURSOR, MOVE_TO_OTHER_INVENTORY, COLLECT_TO_CURSOR }
