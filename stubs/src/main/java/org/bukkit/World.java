package org.bukkit;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** Stand-in for the Bukkit API: players within 16 blocks see what happens at a location. */
public final class World {
    public Firework spawnEntity(Location at, EntityType type) { return new Firework(at); }

    public void spawnParticle(Particle p, Location at, int count, double dx, double dy, double dz, double extra) {
        show(at, "particle: " + p + " x" + count);
    }

    /** Players nearby see the stack drop there; the stand-in keeps no ground to pick it up from. */
    public void dropItemNaturally(Location at, ItemStack it) { show(at, "item dropped: " + it); }

    /** Host part: tells every player near the location. */
    public static void show(Location at, String what) {
        for (Player p : Bukkit.getOnlinePlayers())
            if (p.getWorld() == at.getWorld() && p.getLocation().distance(at) <= 16) p.receive(what);
    }
}
