// Stand-in for Bukkit's scheduler: delayed and repeating tasks run as the host's ticks pass (all on one thread).
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    /** Host: one tick passes; runs each task that is due, in the order they were scheduled. */
    public void tick() {
        currentTick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.nextRun > currentTick) {
                continue;
            }
            if (task.period < 0) {
                tasks.remove(task);
            } else {
                task.nextRun = currentTick + Math.max(1, task.period);
            }
            try {
                task.job.run();
            } catch (RuntimeException e) {
                System.err.println("Task #" + task.id + " for " + task.owner.getName() + " threw an exception");
                e.printStackTrace();
            }
        }
        tasks.removeIf(t -> t.cancelled);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable job, long delay, long period) {
        // No check that the plug-in is non-null or enabled; Bukkit throws
        // IllegalPluginAccessException for a disabled plug-in.
        BukkitTask task = new BukkitTask(nextId++, plugin, job, currentTick + Math.max(0, delay), period);
        tasks.add(task);
        return task;
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable job, long delay) {
        return runTaskTimer(plugin, job, delay, -1);
    }

    public BukkitTask runTask(Plugin plugin, Runnable job) {
        return runTaskLater(plugin, job, 0);
    }

    public int scheduleSyncDelayedTask(Plugin plugin, Runnable job, long delay) {
        return runTaskLater(plugin, job, delay).id;
    }

    public int scheduleSyncDelayedTask(Plugin plugin, Runnable job) {
        return scheduleSyncDelayedTask(plugin, job, 0);
    }

    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable job, long delay, long period) {
        return runTaskTimer(plugin, job, delay, period).id;
    }

    public void cancelTask(int id) {
        for (BukkitTask task : tasks) {
            if (task.id == id) {
                task.cancelled = true;
            }
        }
    }

    public void cancelTasks(Plugin plugin) {
        for (BukkitTask task : tasks) {
            if (task.owner == plugin) {
                task.cancelled = true;
            }
        }
    }
}
