package org.bukkit;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;

/** Stand-in for the Bukkit API: players within 16 blocks see what happens at a location. */
public final class World {
    public Firework spawnEntity(Location at, EntityType type) { return new Firework(at); }

    public void spawnParticle(Particle p, Location at, int count, double dx, double dy, double dz, double extra) {
        show(at, "particle: " + p + " x" + count);
    }

    /** Host part: tells every player near the location. */
    public static void show(Location at, String what) {
        for (Player p : Bukkit.getOnlinePlayers())
            if (p.getWorld() == at.getWorld() && p.getLocation().distance(at) <= 16) p.receive(what);
    }
}
