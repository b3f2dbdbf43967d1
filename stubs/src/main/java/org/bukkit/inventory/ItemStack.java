package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/** Stand-in for the Bukkit API: an amount of one material, with a display name in its meta. */
public final class ItemStack {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int n) { amount = n; }

    /** A copy: changes show only after setItemMeta. A player head's meta is a SkullMeta. */
    public ItemMeta getItemMeta() {
        return meta != null ? meta.clone() : type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
    }

    public boolean setItemMeta(ItemMeta m) { meta = m.clone(); return true; }

    /** Same material and display name, whatever the amounts. */
    public boolean isSimilar(ItemStack o) {
        return o != null && o.type == type && Objects.equals(name(), o.name());
    }

    private String name() { return meta != null ? meta.getDisplayName() : null; }

    @Override public ItemStack clone() {
        ItemStack c = new ItemStack(type, amount);
        c.meta = meta;
        return c;
    }

    @Override public String toString() { return type + " x" + amount + (name() != null ? " \"" + name().replaceAll("§.", "") + "\"" : ""); }
}
