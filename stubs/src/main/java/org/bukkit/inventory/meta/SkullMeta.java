package org.bukkit.inventory.meta;

import org.bukkit.entity.Player;

/** Stand-in for the Bukkit API: a player head's meta. */
public final class SkullMeta extends ItemMeta {
    private Player owner;

    public void setOwningPlayer(Player p) { owner = p; }
}
