// Stand-in for the Bukkit server (not the real Bukkit API): async tasks on their own threads, sync tasks by tick on the main thread.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private final List<Task> queue = new ArrayList<Task>();
	private long tick;
	private int lastId;
	private int runningAsync;
	private boolean shutDown;

	private static final class Task {
		final Plugin plugin;
		final Runnable runnable;
		final long due;

		Task(Plugin plugin, Runnable runnable, long due) {
			this.plugin = plugin;
			this.runnable = runnable;
			this.due = due;
		}

		void run() {
			try {
				runnable.run();
			} catch (Throwable t) {
				System.err.println("[stand-in] A task of " + plugin.getName() + " threw:");
				t.printStackTrace();
			}
		}
	}

	// Tasks of a disabled plug-in (or after shutdown) are dropped and get the id -1
	public synchronized int runTaskAsynchronously(Plugin plugin, Runnable task) {
		// Unlike Bukkit, which throws IllegalPluginAccessException when a disabled plug-in
		// schedules a task, this stub returns -1 without throwing, and so does
		// scheduleSyncDelayedTask.
		if (shutDown || !plugin.isEnabled()) return -1;
		final Task async = new Task(plugin, task, tick);
		Thread thread = new Thread(() -> {
			async.run();
			synchronized (this) {
				runningAsync--;
				notifyAll();
			}
		}, "Stand-in async task " + ++lastId);
		thread.setDaemon(true);
		runningAsync++;
		thread.start();
		return lastId;
	}

	public int runTask(Plugin plugin, Runnable task) { return scheduleSyncDelayedTask(plugin, task, 1); }

	public synchronized int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		if (shutDown || !plugin.isEnabled()) return -1;
		queue.add(new Task(plugin, task, tick + Math.max(1, delay)));
		notifyAll();
		return ++lastId;
	}

	public synchronized void cancelTasks(Plugin plugin) { queue.removeIf(task -> task.plugin == plugin); }

	public synchronized void shutdown() {
		shutDown = true;
		queue.clear();
	}

	// Advances ticks, running due sync tasks on the calling thread and waiting for async ones, until nothing is pending (10 s at most)
	public void runUntilIdle() {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			List<Task> due = new ArrayList<Task>();
			synchronized (this) {
				if (queue.isEmpty() && runningAsync == 0) return;
				if (System.currentTimeMillis() > deadline) {
					System.err.println("[stand-in] runUntilIdle: still " + queue.size() + " sync and " + runningAsync + " async tasks after 10 s");
					return;
				}
				if (queue.isEmpty()) {
					try {
						wait(20);
					} catch (InterruptedException e) {
						return;
					}
					continue;
				}
				tick++;
				for (Task task : queue) if (task.due <= tick) due.add(task);
				queue.removeAll(due);
			}
			for (Task task : due) task.run();
		}
	}
}
