package org.bukkit;

/** Stand-in for the Bukkit API: a point in a world. */
public final class Location {
    final World world;
    final double x, y, z;

    public Location(World world, double x, double y, double z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    public World getWorld() { return world; }

    public Location add(double dx, double dy, double dz) { return new Location(world, x + dx, y + dy, z + dz); }

    /**
     * Worlds are ignored here, whereas Bukkit's distance throws when the two worlds differ.
     */
    double distance(Location o) { return Math.sqrt((x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z)); }
}
