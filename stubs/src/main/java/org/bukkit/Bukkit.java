package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.Server;

/** Stand-in for the Bukkit API: static access to the running stand-in server. */
public final class Bukkit {
    private static Server server;

    public static void setServer(Server s) { server = s; }
    public static Server getServer() { return server; }

    /**
     * Exact, case-sensitive map lookup here, whereas Bukkit's getPlayerExact ignores case.
     */
    public static Player getPlayerExact(String name) { return server.players.get(name); }
    public static Collection<Player> getOnlinePlayers() { return server.players.values(); }
    public static Inventory createInventory(Object holder, int size, String title) { return new Inventory(size, title); }
    public static PluginManager getPluginManager() { return server.pluginManager; }
    public static BukkitScheduler getScheduler() { return server.scheduler; }
}
