// Stand-in for Bukkit's BukkitTask: a task on the tick scheduler.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {
    final int id;
    final Plugin owner;
    final Runnable job;
    final long period;
    long nextRun;
    boolean cancelled;

    BukkitTask(int id, Plugin owner, Runnable job, long nextRun, long period) {
        this.id = id;
        this.owner = owner;
        this.job = job;
        this.nextRun = nextRun;
        this.period = period;
    }

    public int getTaskId() {
        return id;
    }

    public Plugin getOwner() {
        return owner;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * This only sets a flag, whereas Bukkit cancels the task through the scheduler.
     */
    public void cancel() {
        cancelled = true;
    }
}
