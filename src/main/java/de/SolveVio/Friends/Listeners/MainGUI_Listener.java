/*
 * Handles clicks in the friends main GUI, which it recognises by the configured title. Every click
 * while that GUI is on top is cancelled. The clicked item then picks what happens: a requests,
 * blocked, options or friend-edit inventory opens, or the page of friend heads turns. The page
 * number of each player lives in the static currentSite map; turnPage writes it and closing the
 * GUI clears it. Page data is read through an async callback while MySQL is connected, and from
 * the file store through FriendPlayer otherwise. Inventories are swapped by closing the current
 * one and opening the new one a tick later.
 */
package de.SolveVio.Friends.Listeners;

import de.SolveVio.Friends.FileManager;
import de.SolveVio.Friends.Friends;
import de.SolveVio.Friends.SQL.AsyncSQL;
import de.SolveVio.Friends.SQL.MySQL;
import de.SolveVio.Friends.Utilities.FriendPlayer;
import de.SolveVio.Friends.Utilities.InventoryBuilder;
import de.SolveVio.Friends.Utilities.ItemStacks;

import java.util.HashMap;
import java.util.LinkedList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class MainGUI_Listener implements Listener {

	private Friends plugin;
	private FileManager mgr = new FileManager();
	private FileConfiguration cfg = mgr.getConfiguration(mgr.getFile("", "config.yml"));

	/**
	 * Page index of each player viewing the main GUI; no entry means page 0. The map is static, so
	 * every instance shares it.
	 */
	public static HashMap<Player, Integer> currentSite = new HashMap<Player, Integer>();

	public MainGUI_Listener(Friends friends) {
		this.plugin = friends;
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onInventoryClick(InventoryClickEvent e) {
		final Player p = (Player) e.getWhoClicked();
		final Inventory inventory = p.getOpenInventory().getTopInventory();
		// Clicks in any inventory whose top view lacks the configured title, with '&' codes
		// translated, are left untouched.
		if (inventory == null || inventory.getTitle() == null || !inventory.getTitle().equals(ChatColor.translateAlternateColorCodes('&', cfg.getString("Friends.GUI.Title")))) {
			return;
		}
		// Cancelling comes before any item check, so no click can move items while the GUI is on
		// top, including clicks in the player's own half.
		e.setCancelled(true);
		ItemStack item = e.getCurrentItem();
		// Only items the GUI itself holds act as buttons; any other click ends here.
		if (item == null || !inventory.contains(item)) {
			return;
		}
		try {
			// The requests and blocked buttons carry a count in their lore, so they are matched by
			// type and display name against a template built with 0.
			if (sameItem(item, ItemStacks.REQUESTS_ITEM(0))) {
				openSnycedInv(p, InventoryBuilder.RequestsInv(p));
			} else if (sameItem(item, ItemStacks.BLOCKED_ITEM(0))) {
				openSnycedInv(p, InventoryBuilder.BlockedInv(p));
			} else if (item.equals(ItemStacks.OPTIONS_ITEM.getItem())) {
				openSnycedInv(p, InventoryBuilder.OptionsInv(p));
			} else if (item.equals(ItemStacks.NEXT_PAGE.getItem()) || item.equals(ItemStacks.PREVIOUS_PAGE.getItem())) {
				// Both arrows share one load-and-turn path; only the direction differs.
				final boolean next = item.equals(ItemStacks.NEXT_PAGE.getItem());
				if (MySQL.isConnected()) {
					AsyncSQL.getFriends(new AsyncSQL.Callback<LinkedList<OfflinePlayer>>() {

						@Override
						public void onSuccess(LinkedList<OfflinePlayer> done) {
							turnPage(p, inventory, done, next);
						}

						@Override
						public void onFailure(Throwable cause) {
							p.sendMessage("§cError while loading friends!");
						}
					}, p);
				} else {
					turnPage(p, inventory, new FriendPlayer(p).getFriends(), next);
				}
			} else if (item.getType().equals(Material.SKULL_ITEM) && item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
				// GUI_FRIEND builds a head's name as the friend's name plus an online or offline
				// suffix. Stripping both suffixes gives back the plain name to look up.
				String friendsName = item.getItemMeta().getDisplayName().replace(" §7(§aOnline§7)", "").replace(" §7(§8Offline§7)", "");
				openSnycedInv(p, InventoryBuilder.FriendsEditInv(p, Bukkit.getOfflinePlayer(friendsName)));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Shows the next or previous page of friends in the heads' slots
	private void turnPage(Player p, Inventory inv, LinkedList<OfflinePlayer> friends, boolean next) {
		// space is the number of slots a page of heads may use: empty slots plus slots already
		// holding a head. Example: in 27 slots with 9 buttons and placeholders, space is 18.
		int space = 0;
		for (int i = 0; i < inv.getSize(); i++) {
			if (inv.getItem(i) == null || inv.getItem(i).getType().equals(Material.SKULL_ITEM)) {
				space++;
			}
		}
		// Example: with a stored page of 1 and next, site becomes 2. With space 18, page 2 starts
		// at friend index 36.
		int site = (currentSite.containsKey(p) ? currentSite.get(p) : 0) + (next ? 1 : -1);
		if (site < 0) {
			p.sendMessage(plugin.returnString("Messages.GUI.AlreadyOnMainPage"));
			return;
		}
		// A page that would start past the last friend is refused. Example: with 30 friends and
		// space 18, page 1 starts at 18 and shows 12 heads, while page 2 would start at 36 and is
		// refused.
		if (site * space >= friends.size()) {
			p.sendMessage(plugin.returnString("Messages.GUI.NoMorePages"));
			return;
		}
		// Old heads are cleared first, so addItem below fills the freed slots from the first empty
		// one onward.
		for (int i = 0; i < inv.getSize(); i++) {
			if (inv.getItem(i) != null && inv.getItem(i).getType().equals(Material.SKULL_ITEM)) {
				inv.setItem(i, new ItemStack(Material.AIR));
			}
		}
		for (int i = site * space; i < friends.size() && i < (site + 1) * space; i++) {
			inv.addItem(ItemStacks.GUI_FRIEND(friends.get(i).getName()));
		}
		// Stored only after a successful turn, so a refused turn leaves the page unchanged.
		currentSite.put(p, site);
	}

	private boolean sameItem(ItemStack item, ItemStack other) {
		// Lore is ignored; other is always a template built with a display name.
		return item.getType().equals(other.getType()) && item.hasItemMeta() && item.getItemMeta().getDisplayName().equals(other.getItemMeta().getDisplayName());
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onInventoryClose(InventoryCloseEvent e) {
		// Dropping the entry on close makes the next opening of the GUI start again at page 0.
		if (e.getInventory() != null && e.getInventory().getTitle() != null && e.getInventory().getTitle().equals(ChatColor.translateAlternateColorCodes('&', cfg.getString("Friends.GUI.Title")))) {
			currentSite.remove(e.getPlayer());
		}
	}

	private void openSnycedInv(final Player p, final Inventory inv) {
		// When called from the main GUI, this close fires onInventoryClose, which drops the
		// player's page number.
		p.closeInventory();

		// Reopen one tick later so the close has been processed first
		Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {

			@Override
			public void run() {
				p.openInventory(inv);
			}

		}, 1);
	}
}
