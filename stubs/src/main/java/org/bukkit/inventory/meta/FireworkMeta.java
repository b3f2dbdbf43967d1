package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.FireworkEffect;

/** Stand-in for the Bukkit API: a rocket's effects and flight power. */
public final class FireworkMeta {
    private final List<FireworkEffect> effects = new ArrayList<>();
    private int power;

    public void addEffect(FireworkEffect e) { effects.add(e); }
    public void setPower(int p) { power = p; }

    @Override public String toString() { return effects + " power " + power; }
}
