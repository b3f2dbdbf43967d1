package org.bukkit.inventory.meta;

/** Stand-in for the Bukkit API: an item's display name. */
public class ItemMeta implements Cloneable {
    private String displayName;

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { displayName = name; }

    @Override public ItemMeta clone() {
        try { return (ItemMeta) super.clone(); } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }
}
