package org.bukkit.inventory;

import java.util.HashMap;

/**
 * Stand-in for the Bukkit API: slots of stacks. getItem hands out the stack in the slot itself; a
 * stack of amount 0 counts as empty.
 */
public class Inventory {
    private final ItemStack[] items;
    private final String title;

    public Inventory(int size, String title) { items = new ItemStack[size]; this.title = title; }

    public int getSize() { return items.length; }
    public String getTitle() { return title; }

    public ItemStack getItem(int slot) {
        if (items[slot] != null && items[slot].getAmount() <= 0) items[slot] = null;
        return items[slot];
    }

    public void setItem(int slot, ItemStack it) { items[slot] = it; }

    /** The slots as they are, stacks included. */
    public ItemStack[] getStorageContents() { return items.clone(); }

    /** Copies of the given stacks into the first slots. */
    public void setContents(ItemStack[] its) {
        for (int i = 0; i < its.length; i++) items[i] = its[i] == null ? null : its[i].clone();
    }

    /**
     * Fills like stacks (64 at most), then empty slots, taking from each given stack as it goes;
     * returns, by argument index, the stacks that did not wholly fit.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack s = stacks[i];
            for (int slot = 0; slot < items.length && s.getAmount() > 0; slot++) {
                ItemStack cur = getItem(slot);
                if (cur != null && cur.isSimilar(s)) moveInto(s, cur);
            }
            for (int slot = 0; slot < items.length && s.getAmount() > 0; slot++) {
                if (getItem(slot) != null) continue;
                ItemStack put = s.clone();
                put.setAmount(0);
                moveInto(s, put);
                items[slot] = put;
            }
            if (s.getAmount() > 0) left.put(i, s);
        }
        return left;
    }

    /** Host part: moves as many items from one stack onto a like one as fit under 64. */
    public static void moveInto(ItemStack from, ItemStack to) {
        int n = Math.min(from.getAmount(), 64 - to.getAmount());
        if (n <= 0) return;
        to.setAmount(to.getAmount() + n);
        from.setAmount(from.getAmount() - n);
    }
}
