package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.inventory.meta.FireworkMeta;

/** Stand-in for the Bukkit API: a rocket whose detonation the players nearby see. */
public final class Firework {
    private final Location at;
    private FireworkMeta meta = new FireworkMeta();

    public Firework(Location at) { this.at = at; }

    public FireworkMeta getFireworkMeta() { return meta; }
    public void setFireworkMeta(FireworkMeta m) { meta = m; }
    public void setSilent(boolean silent) { }
    public void setInvulnerable(boolean invulnerable) { }
    public void detonate() { World.show(at, "firework: " + meta); }
}
