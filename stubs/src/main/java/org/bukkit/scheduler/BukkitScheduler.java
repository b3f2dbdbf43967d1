package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the Bukkit API: runs tasks on server ticks, 20 a second. A delay of 0 means the next
 * tick; a timer repeats until cancelled.
 */
public final class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    public void runTaskLater(JavaPlugin plugin, Runnable r, long delay) { schedule(r, delay, 0); }

    synchronized Task schedule(Runnable r, long delay, long period) {
        Task t = new Task(r, tick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    /** Host part: one tick, running every task due. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            tick++;
            for (Task t : tasks) if (t.next <= tick) due.add(t);
        }
        for (Task t : due) {
            if (!t.cancelled) t.run.run();
            if (t.period > 0) t.next += t.period; else t.cancelled = true;
        }
        synchronized (this) { tasks.removeIf(t -> t.cancelled); }
    }

    static final class Task {
        final Runnable run;
        final long period;
        long next;
        volatile boolean cancelled;

        Task(Runnable run, long next, long period) { this.run = run; this.next = next; this.period = period; }
    }
}
