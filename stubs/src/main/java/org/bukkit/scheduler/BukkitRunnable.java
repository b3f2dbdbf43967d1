package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for the Bukkit API: a task that schedules itself, on the server's ticks or another thread. */
public abstract class BukkitRunnable implements Runnable {
    private BukkitScheduler.Task task;

    public void runTask(JavaPlugin plugin) { runTaskLater(plugin, 0); }
    public void runTaskLater(JavaPlugin plugin, long delay) { task = Bukkit.getScheduler().schedule(this, delay, 0); }
    public void runTaskTimer(JavaPlugin plugin, long delay, long period) { task = Bukkit.getScheduler().schedule(this, delay, period); }

    public void runTaskAsynchronously(JavaPlugin plugin) {
        Thread t = new Thread(this);
        t.setDaemon(true);
        t.start();
    }

    public void cancel() { if (task != null) task.cancelled = true; }
}
