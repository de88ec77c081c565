// Stand-in for the Bukkit server (not the real Bukkit API): an online player, with what the client received.
package org.bukkit.craftbukkit.v1_8_R3;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.v1_8_R3.EntityPlayer;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.inventory.*;

public class CraftPlayer implements Player {
	private final CraftServer server;
	private final String name;
	private final UUID id;
	private final EntityPlayer handle = new EntityPlayer(this);
	private final PlayerInventory inventory = new PlayerInventory(this);
	private final Inventory crafting = new Inventory(this, 5, "container.crafting");
	private final Map<String, Boolean> permissions = new ConcurrentHashMap<String, Boolean>();
	private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> receivedJson = Collections.synchronizedList(new ArrayList<String>());
	private volatile World world;
	private volatile Inventory open;
	private volatile boolean online = true;

	CraftPlayer(CraftServer server, String name, UUID id, World world) {
		this.server = server;
		this.name = name;
		this.id = id;
		this.world = world;
	}

	public EntityPlayer getHandle() { return handle; }
	public String getName() { return name; }
	public UUID getUniqueId() { return id; }
	public boolean isOnline() { return online; }
	void setOffline() { online = false; }
	public Player getPlayer() { return online ? this : server.getPlayer(id); }
	public boolean isOp() { return server.isOp(id); }
	public void setOp(boolean op) { server.setOp(id, op); }
	public World getWorld() { return world; }
	public void setWorld(World world) { this.world = world; }
	public PlayerInventory getInventory() { return inventory; }
	public ItemStack getItemInHand() { return inventory.getItemInHand(); }
	public InventoryView getOpenInventory() { return new InventoryView(open != null ? open : crafting, inventory, this); }
	public List<String> getReceived() { return copy(received); }
	public List<String> getReceivedJson() { return copy(receivedJson); }

	// Stand-in only: overrides one permission for this player
	public void setPermission(String permission, boolean value) {
		permissions.put(permission.toLowerCase(Locale.ROOT), value);
	}

	public boolean hasPermission(String permission) {
		Boolean set = permissions.get(permission.toLowerCase(Locale.ROOT));
		if (set != null) return set;
		String def = server.permissionDefault(permission);
		if (def == null || def.equals("op")) return isOp();
		return def.equals("not op") ? !isOp() : def.equals("true");
	}

	public void sendMessage(String message) {
		if (!online || message == null) return;
		received.add(message);
		server.note(name + ": " + ChatColor.stripColor(message));
	}

	// Called by PlayerConnection for a chat packet: kept in getReceivedJson, and in getReceived as "[json] " + the JSON
	public void receiveJson(String json) {
		if (!online) return;
		receivedJson.add(json);
		received.add("[json] " + json);
		server.note(name + ": [json] " + ChatColor.stripColor(json));
	}

	public void clearReceived() {
		received.clear();
		receivedJson.clear();
	}

	private static List<String> copy(List<String> list) {
		synchronized (list) { return new ArrayList<String>(list); }
	}

	/**
	 * No PlayerTeleportEvent is fired and the result is always true, whereas CraftBukkit fires
	 * that event first and returns false when a listener cancels it.
	 */
	public boolean teleport(Entity destination) {
		closeInventory();
		World from = world;
		world = destination.getWorld();
		server.note("[" + name + " teleported to " + destination.getName() + "]");
		if (from != world) server.getPluginManager().callEvent(new PlayerChangedWorldEvent(this, from));
		return true;
	}

	/**
	 * No InventoryOpenEvent is fired, so no listener can stop the opening; CraftBukkit fires it
	 * and leaves the inventory unopened when it is cancelled.
	 */
	public InventoryView openInventory(Inventory inv) {
		closeInventory();
		open = inv;
		return getOpenInventory();
	}

	public void closeInventory() {
		Inventory closing = open;
		if (closing == null) return;
		server.getPluginManager().callEvent(new InventoryCloseEvent(getOpenInventory()));
		if (open == closing) open = null;
	}

	void restoreFrom(CraftPlayer earlier) {
		if (earlier == null) return;
		for (int i = 0; i < inventory.getSize(); i++) inventory.setItem(i, earlier.inventory.getItem(i));
		inventory.setHeldItemSlot(earlier.inventory.getHeldItemSlot());
		world = earlier.world;
	}

	public boolean equals(Object o) { return o instanceof OfflinePlayer && id.equals(((OfflinePlayer) o).getUniqueId()); }
	public int hashCode() { return id.hashCode(); }
	public String toString() { return "CraftPlayer{name=" + name + "}"; }
}
