// Stand-in for the Bukkit server (not the real Bukkit API): the plug-ins, their listeners and the events.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.event.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class PluginManager {
	private final List<Plugin> plugins = new CopyOnWriteArrayList<Plugin>();
	private final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();
	private final BukkitScheduler scheduler;

	private static final class Handler {
		final Plugin plugin;
		final Listener listener;
		final Method method;
		final EventHandler info;

		Handler(Plugin plugin, Listener listener, Method method) {
			this.plugin = plugin;
			this.listener = listener;
			this.method = method;
			this.info = method.getAnnotation(EventHandler.class);
		}
	}

	public PluginManager(BukkitScheduler scheduler) { this.scheduler = scheduler; }
	public Plugin[] getPlugins() { return plugins.toArray(new Plugin[0]); }
	public void addPlugin(Plugin plugin) { plugins.add(plugin); }
	public void clearPlugins() { plugins.clear(); }

	public Plugin getPlugin(String name) {
		for (Plugin plugin : plugins) if (plugin.getName().equalsIgnoreCase(name)) return plugin;
		return null;
	}

	// A plug-in whose onEnable throws is disabled again
	public void enablePlugin(Plugin plugin) {
		try {
			((JavaPlugin) plugin).setEnabled(true);
		} catch (Throwable t) {
			System.err.println("[stand-in] Error while enabling " + plugin.getName() + ":");
			t.printStackTrace();
			disablePlugin(plugin);
		}
	}

	// Runs onDisable, then forgets the plug-in's listeners and pending tasks
	public void disablePlugin(Plugin plugin) {
		try {
			((JavaPlugin) plugin).setEnabled(false);
		} catch (Throwable t) {
			System.err.println("[stand-in] Error while disabling " + plugin.getName() + ":");
			t.printStackTrace();
		}
		for (Handler handler : handlers) if (handler.plugin == plugin) handlers.remove(handler);
		scheduler.cancelTasks(plugin);
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		// Only public methods are scanned here. Bukkit also registers non-public @EventHandler
		// methods declared in the listener's own class.
		for (Method method : listener.getClass().getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (method.getAnnotation(EventHandler.class) == null || method.isBridge()) continue;
			if (types.length != 1 || !Event.class.isAssignableFrom(types[0])) {
				System.err.println("[stand-in] " + plugin.getName() + ": not an event handler: " + method);
				continue;
			}
			method.setAccessible(true);
			handlers.add(new Handler(plugin, listener, method));
		}
	}

	// Handlers whose parameter fits the event, LOWEST priority first; a failing handler is printed and the next one runs
	public void callEvent(Event event) {
		List<Handler> matching = new ArrayList<Handler>();
		// A handler matches whenever the event is an instance of its parameter type, so a base
		// type such as PlayerEvent gets every subclass event. Bukkit instead uses the declared
		// class's handler list and rejects a class that has none.
		for (Handler handler : handlers) if (handler.method.getParameterTypes()[0].isInstance(event)) matching.add(handler);
		matching.sort((a, b) -> a.info.priority().compareTo(b.info.priority()));
		for (Handler handler : matching) {
			if (handler.info.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled()) continue;
			try {
				handler.method.invoke(handler.listener, event);
			} catch (InvocationTargetException e) {
				System.err.println("[stand-in] Could not pass " + event.getEventName() + " to " + handler.plugin.getName() + ":");
				e.getCause().printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
}
