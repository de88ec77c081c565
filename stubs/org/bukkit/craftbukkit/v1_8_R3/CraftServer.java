// Stand-in for the Bukkit server (not the real Bukkit API): the server: players, plug-ins, and the console's lines.
package org.bukkit.craftbukkit.v1_8_R3;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.configuration.file.*;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.*;
import org.bukkit.scheduler.BukkitScheduler;

public final class CraftServer implements Server {
	private static final String USAGE = "[usage: join NAME | quit NAME | op NAME | /command | NAME /command | NAME chat TEXT"
			+ " | NAME click SLOT | NAME close | NAME hold SLOT | NAME use | NAME hit OTHER | NAME die | NAME respawn"
			+ " | NAME world WORLD | NAME drop | NAME place | NAME inv | NAME items | reload | stop]";
	private static final List<String> VERBS = Arrays.asList("chat", "click", "close", "hold", "use", "hit", "die", "respawn",
			"world", "drop", "place", "inv", "items");
	private static CraftServer current;
	private final File folder;
	private final List<URL> sources;
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final PluginManager plugins = new PluginManager(scheduler);
	private final List<CraftPlayer> online = new CopyOnWriteArrayList<CraftPlayer>();
	private final Map<UUID, CraftPlayer> lastSession = Collections.synchronizedMap(new HashMap<UUID, CraftPlayer>());
	private final Map<String, World> worlds = new HashMap<String, World>();
	// usercache.yml: uuids.UUID = name and names.lowercase name = UUID, for the players who joined or were looked up by name in this server folder
	private final FileConfiguration userCache;
	/**
	 * Ops are held only in this set, so each server made by start begins with none, while
	 * CraftBukkit reads and writes them in ops.json.
	 */
	private final Set<UUID> ops = Collections.synchronizedSet(new HashSet<UUID>());
	private final List<String> output = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> consoleReceived = Collections.synchronizedList(new ArrayList<String>());
	private final ConsoleCommandSender console = new ConsoleCommandSender() {
		public void sendMessage(String message) {
			if (message == null) return;
			consoleReceived.add(message);
			note("[console] " + ChatColor.stripColor(message));
		}
		// This answers true for every permission, even one whose default is false; CraftBukkit's
		// console is an op, so it is refused permissions whose default is false or not op.
		public boolean hasPermission(String permission) { return true; }
		public boolean isOp() { return true; }
		public String getName() { return "CONSOLE"; }
	};
	private volatile boolean running = true;
	private int reloadDepth;

	private CraftServer(File folder, List<URL> sources) {
		this.folder = folder;
		this.sources = new ArrayList<URL>(sources);
		this.userCache = YamlConfiguration.loadConfiguration(new File(folder, "usercache.yml"));
	}

	// Starts a server in folder with the plug-in(s) whose plugin.yml is on the classpath (tests)
	public static CraftServer start(File folder) {
		List<URL> found = new ArrayList<URL>();
		try {
			for (URL url : Collections.list(CraftServer.class.getClassLoader().getResources("plugin.yml"))) {
				String base = url.toString().substring(0, url.toString().length() - "plugin.yml".length());
				found.add(new URL(base.startsWith("jar:") ? base.substring(4, base.length() - 2) : base));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return start(folder, found);
	}

	// Starts a server in folder with every jar in folder/plugins (the console)
	public static CraftServer startFromJars(File folder) {
		List<URL> jars = new ArrayList<URL>();
		File[] files = new File(folder, "plugins").listFiles();
		Arrays.sort(files != null ? files : new File[0]);
		try {
			for (File file : files != null ? files : new File[0]) if (file.getName().endsWith(".jar")) jars.add(file.toURI().toURL());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return start(folder, jars);
	}

	// Starts a server in folder with the plug-ins at these locations (a jar or a classes folder each); stops the last one
	public static synchronized CraftServer start(File folder, List<URL> pluginLocations) {
		if (current != null) current.stop();
		current = new CraftServer(folder, pluginLocations);
		Bukkit.setServer(current);
		current.loadAndEnable();
		current.runUntilIdle();
		return current;
	}

	private void loadAndEnable() {
		for (URL source : sources) {
			try {
				plugins.addPlugin(new PluginClassLoader(this, source, CraftServer.class.getClassLoader()).createPlugin());
			} catch (Throwable t) {
				System.err.println("[stand-in] Could not load the plug-in at " + source + ":");
				t.printStackTrace();
			}
		}
		for (Plugin plugin : plugins.getPlugins()) {
			if (Arrays.asList(plugins.getPlugins()).contains(plugin)) plugins.enablePlugin(plugin);
		}
	}

	// Disables the plug-ins, then loads and enables them anew with fresh classes; may be called from inside onEnable
	public void reload() {
		if (reloadDepth >= 3) {
			System.err.println("[stand-in] reload() called again from a reload; ignored");
			return;
		}
		reloadDepth++;
		try {
			for (Plugin plugin : plugins.getPlugins()) plugins.disablePlugin(plugin);
			plugins.clearPlugins();
			loadAndEnable();
			console.sendMessage("Reload complete.");
		} finally {
			reloadDepth--;
		}
	}

	public void stop() {
		if (!running) return;
		for (Plugin plugin : plugins.getPlugins()) plugins.disablePlugin(plugin);
		running = false;
		for (CraftPlayer player : online) player.setOffline();
		online.clear();
		scheduler.shutdown();
	}

	public boolean isRunning() { return running; }
	public File getFolder() { return folder; }
	public void runUntilIdle() { scheduler.runUntilIdle(); }
	void note(String line) { output.add(line); }

	// Everything received or printed since the last call (or since the current line started), one a line
	public String takeOutput() {
		synchronized (output) {
			String text = String.join("\n", output);
			output.clear();
			return text;
		}
	}

	public List<String> getConsoleReceived() {
		synchronized (consoleReceived) { return new ArrayList<String>(consoleReceived); }
	}

	public CraftPlayer player(String name) {
		for (CraftPlayer player : online) if (player.getName().equalsIgnoreCase(name)) return player;
		return null;
	}

	/**
	 * Only an exact name, ignoring case, is found; CraftBukkit's getPlayer(String) also falls back
	 * to the online player whose name starts with the given text.
	 */
	public Player getPlayer(String name) { return player(name); }

	public Player getPlayer(UUID id) {
		for (CraftPlayer player : online) if (player.getUniqueId().equals(id)) return player;
		return null;
	}

	/**
	 * This is the offline-mode UUID, and join gives it to every player; an online-mode CraftBukkit
	 * server uses each account's own UUID instead.
	 */
	public static UUID offlineUuid(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public OfflinePlayer getOfflinePlayer(String name) {
		if (player(name) != null) return player(name);
		String id = cached("names." + name.toLowerCase(Locale.ROOT));
		if (id != null) return new CraftOfflinePlayer(this, UUID.fromString(id), null);
		UUID made = offlineUuid(name);
		cache(made, name);
		return new CraftOfflinePlayer(this, made, name);
	}

	public OfflinePlayer getOfflinePlayer(UUID id) {
		Player player = getPlayer(id);
		return player != null ? player : new CraftOfflinePlayer(this, id, null);
	}

	String cachedName(UUID id) { return cached("uuids." + id); }

	private void cache(UUID id, String name) {
		synchronized (userCache) {
			userCache.set("uuids." + id, name);
			userCache.set("names." + name.toLowerCase(Locale.ROOT), id.toString());
			try {
				userCache.save(new File(folder, "usercache.yml"));
			} catch (IOException e) {
				System.err.println("[stand-in] Cannot write usercache.yml: " + e);
			}
		}
	}

	private String cached(String path) {
		synchronized (userCache) { return userCache.getString(path); }
	}
	/**
	 * This is a snapshot taken at the call, where CraftBukkit returns a read-only view that
	 * follows later joins and quits.
	 */
	public Collection<? extends Player> getOnlinePlayers() { return Collections.unmodifiableList(new ArrayList<CraftPlayer>(online)); }
	public ConsoleCommandSender getConsoleSender() { return console; }
	public BukkitScheduler getScheduler() { return scheduler; }
	public PluginManager getPluginManager() { return plugins; }
	boolean isOp(UUID id) { return ops.contains(id); }

	/**
	 * Any name gets a world, made on its first request, where CraftBukkit returns null for a world
	 * that is not loaded.
	 */
	public synchronized World getWorld(String name) {
		if (!worlds.containsKey(name)) worlds.put(name, new World(name));
		return worlds.get(name);
	}

	public Inventory createInventory(InventoryHolder owner, int size, String title) {
		if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots");
		return new Inventory(owner, size, title != null ? title : "container.chest");
	}

	void setOp(UUID id, boolean op) {
		if (op) ops.add(id);
		else ops.remove(id);
	}

	String permissionDefault(String permission) {
		for (Plugin plugin : plugins.getPlugins()) {
			if (plugin.getDescription().getPermissionDefault(permission) != null) return plugin.getDescription().getPermissionDefault(permission);
		}
		return null;
	}

	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().replaceFirst("^/", "").trim().split("\\s+");
		for (Plugin plugin : plugins.getPlugins()) {
			PluginCommand command = plugin.isEnabled() ? ((JavaPlugin) plugin).getCommand(words[0]) : null;
			if (command == null) continue;
			try {
				// The executor's boolean is returned as it is, whereas CraftBukkit's
				// dispatchCommand returns true for every command it finds, even one whose executor
				// returned false.
				return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
			} catch (Throwable t) {
				System.err.println("[stand-in] Unhandled exception executing '" + commandLine + "' in " + plugin.getName() + ":");
				t.printStackTrace();
				sender.sendMessage("An internal error occurred while attempting to perform this command");
				return false;
			}
		}
		sender.sendMessage("Unknown command.");
		return false;
	}

	// A player joins: a new Player object that keeps the inventory and world of the last session; the name is cached
	public CraftPlayer join(String name) {
		// Only PlayerJoinEvent is fired, with no login events before it, and lastSession lives
		// only in this object, so a server started anew forgets inventories that CraftBukkit would
		// read back from saved player data.
		if (player(name) != null) throw new IllegalStateException(name + " is already online");
		CraftPlayer player = new CraftPlayer(this, name, offlineUuid(name), getWorld("world"));
		player.restoreFrom(lastSession.get(player.getUniqueId()));
		cache(player.getUniqueId(), name);
		online.add(player);
		plugins.callEvent(new PlayerJoinEvent(player));
		return player;
	}

	public void quit(String name) {
		CraftPlayer player = player(name);
		if (player == null) throw new IllegalStateException(name + " is not online");
		player.closeInventory();
		plugins.callEvent(new PlayerQuitEvent(player));
		online.remove(player);
		player.setOffline();
		lastSession.put(player.getUniqueId(), player);
	}

	// Does what the line says, waits until the server is idle, and returns what was received meanwhile
	public String run(String line) {
		output.clear();
		try {
			perform(line.trim(), line.trim().split("\\s+", 3));
		} catch (RuntimeException e) {
			e.printStackTrace();
			note("[error: " + e + "]");
		}
		runUntilIdle();
		return takeOutput();
	}

	private void perform(String line, String[] words) {
		String first = words[0].toLowerCase(Locale.ROOT);
		if (line.startsWith("/")) {
			dispatchCommand(console, line);
		} else if (words.length == 1 && first.equals("reload")) {
			reload();
		} else if (words.length == 1 && first.equals("stop")) {
			stop();
		} else if (words.length == 2 && first.matches("join|quit|op")) {
			boolean on = player(words[1]) != null;
			if (first.equals("op")) setOp(getOfflinePlayer(words[1]).getUniqueId(), true);
			else if (on == first.equals("join")) note("[" + words[1] + (on ? " is already online]" : " is not online]"));
			else if (on) quit(words[1]);
			else join(words[1]);
		} else if (words.length >= 2 && (words[1].startsWith("/") || VERBS.contains(words[1].toLowerCase(Locale.ROOT)))) {
			CraftPlayer player = player(words[0]);
			String rest = line.substring(words[0].length()).trim();
			if (player == null) note("[" + words[0] + " is not online]");
			else if (rest.startsWith("/")) dispatchCommand(player, rest);
			else act(player, words[1].toLowerCase(Locale.ROOT), words.length > 2 ? words[2] : null, rest.substring(words[1].length()).replaceFirst("^\\s", ""));
		} else if (!line.isEmpty()) {
			note(USAGE);
		}
	}

	private void act(CraftPlayer player, String verb, String arg, String text) {
		String name = player.getName();
		PlayerInventory inv = player.getInventory();
		int held = inv.getHeldItemSlot();
		ItemStack item = inv.getItem(held);
		if (verb.equals("chat")) {
			// The chat event is fired on the calling thread, where CraftBukkit fires it from an
			// asynchronous chat thread, and the line sent to every online player is built from the
			// name and getMessage only, not from a format or recipient set as in Bukkit.
			AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
			plugins.callEvent(event);
			if (!event.isCancelled()) {
				for (CraftPlayer other : online) other.sendMessage("<" + name + "> " + event.getMessage());
			}
		} else if (verb.equals("click") && arg != null && arg.matches("\\d{1,3}")) {
			click(player, Integer.parseInt(arg));
		} else if (verb.equals("hold") && arg != null && arg.matches("[0-8]")) {
			inv.setHeldItemSlot(Integer.parseInt(arg));
		} else if (verb.equals("hit") && arg != null) {
			CraftPlayer other = player(arg);
			if (other == null) {
				note("[" + arg + " is not online]");
				return;
			}
			EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(player, other);
			plugins.callEvent(event);
			if (!event.isCancelled()) note("[" + name + " hurt " + other.getName() + "]");
		} else if (verb.equals("world") && arg != null) {
			World from = player.getWorld();
			player.setWorld(getWorld(arg));
			if (from != player.getWorld()) plugins.callEvent(new PlayerChangedWorldEvent(player, from));
		} else if (arg != null) {
			note(USAGE);
		} else if (verb.equals("close")) {
			player.closeInventory();
		} else if (verb.equals("use")) {
			plugins.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, item));
		} else if (verb.equals("respawn")) {
			plugins.callEvent(new PlayerRespawnEvent(player));
		} else if (verb.equals("die")) {
			player.closeInventory();
			List<ItemStack> drops = new ArrayList<ItemStack>();
			for (ItemStack stack : inv.getContents()) if (stack != null) drops.add(stack);
			plugins.callEvent(new PlayerDeathEvent(player, drops));
			inv.clear();
			List<String> dropped = new ArrayList<String>();
			for (ItemStack stack : drops) if (stack != null) dropped.add(describe(stack));
			note("[" + name + " dropped: " + (dropped.isEmpty() ? "nothing" : String.join(", ", dropped)) + "]");
		} else if (verb.equals("inv") || verb.equals("items")) {
			Inventory shown = verb.equals("inv") ? player.getOpenInventory().getTopInventory() : inv;
			note("[" + name + " sees \"" + ChatColor.stripColor(shown.getTitle()) + "\", " + shown.getSize() + " slots]");
			for (int i = 0; i < shown.getSize(); i++) if (shown.getItem(i) != null) note("[slot " + i + ": " + describe(shown.getItem(i)) + "]");
		} else if (item == null) {
			note("[" + name + " has nothing in hand]");
		} else if (verb.equals("drop")) {
			final ItemStack thrown = item.clone();
			PlayerDropItemEvent event = new PlayerDropItemEvent(player, new Item() {
				public ItemStack getItemStack() { return thrown; }
			});
			plugins.callEvent(event);
			if (event.isCancelled()) return;
			inv.setItem(held, null);
			note("[" + name + " dropped " + describe(thrown) + "]");
		} else {
			BlockPlaceEvent event = new BlockPlaceEvent(player, item);
			plugins.callEvent(event);
			if (event.isCancelled()) return;
			ItemStack one = item.clone();
			one.setAmount(1);
			item.setAmount(item.getAmount() - 1);
			if (item.getAmount() < 1) inv.setItem(held, null);
			note("[" + name + " placed " + describe(one) + "]");
		}
	}

	// A click on a slot of the top inventory; when not cancelled the item leaves the slot
	private void click(CraftPlayer player, int slot) {
		InventoryView view = player.getOpenInventory();
		Inventory top = view.getTopInventory();
		if (slot >= top.getSize()) {
			note("[slot " + slot + " is outside \"" + ChatColor.stripColor(top.getTitle()) + "\" (" + top.getSize() + " slots)]");
			return;
		}
		InventoryClickEvent event = new InventoryClickEvent(view, slot, top.getItem(slot));
		plugins.callEvent(event);
		ItemStack now = top.getItem(slot);
		if (event.isCancelled() || now == null) return;
		top.setItem(slot, null);
		note("[" + player.getName() + " picked up " + describe(now) + "]");
	}

	// TYPE, " xAMOUNT" when more than one, the display name in quotes, then "lore: " and the lore lines joined by " | "
	public static String describe(ItemStack item) {
		String text = item.getType() + (item.getAmount() > 1 ? " x" + item.getAmount() : "");
		ItemMeta meta = item.getItemMeta();
		if (meta != null && meta.hasDisplayName()) text += " \"" + meta.getDisplayName() + "\"";
		if (meta != null && meta.hasLore()) text += " lore: " + String.join(" | ", meta.getLore());
		return ChatColor.stripColor(text);
	}
}
