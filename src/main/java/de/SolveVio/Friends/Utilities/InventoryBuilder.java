/*
 * Builds the plugin's chest-style menus from config.yml: the main friends menu, the request and
 * blocked lists, the options menu, and small per-player edit and confirmation dialogs. Each
 * builder creates an inventory with the configured size and colour-translated title, then fills
 * the fixed control slots. Most builders also fill placeholder slots; their config slots are
 * one-based, hence the recurring minus one. When MySQL is connected, counts, player heads and
 * option buttons come from AsyncSQL callbacks that write into the inventory the method has already
 * returned; otherwise they are read synchronously through FriendPlayer. The edit and confirmation
 * builders also store the viewer and target in a listener's static map.
 */
package de.SolveVio.Friends.Utilities;

import de.SolveVio.Friends.FileManager;
import de.SolveVio.Friends.Listeners.BlockedInv_Listener;
import de.SolveVio.Friends.Listeners.FriendEditInv_Listener;
import de.SolveVio.Friends.Listeners.RemoveVerificationListener;
import de.SolveVio.Friends.Listeners.RequestsInv_Listener;
import de.SolveVio.Friends.SQL.AsyncSQL;
import de.SolveVio.Friends.SQL.MySQL;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class InventoryBuilder {

	/**
	 * Created once during class initialisation, only to load the configuration below.
	 */
	private static FileManager mgr = new FileManager();
	/**
	 * Shared by every builder for sizes, titles, slots and text formats; it is read once here, so
	 * builders only see a newer file if this field is reassigned.
	 */
	static FileConfiguration cfg = mgr.getConfiguration(mgr.getFile("", "config.yml"));

	public static Inventory MainGUI(OfflinePlayer player) throws Exception {
		// Bukkit only accepts chest sizes that are multiples of nine, so the configured
		// InventorySize must be one or createInventory throws.
		final Inventory inv = Bukkit.createInventory(null, cfg.getInt("Friends.GUI.InventorySize"), ChatColor.translateAlternateColorCodes('&', cfg.getString("Friends.GUI.Title")));
		{
			// Slots are stored as strings and parsed one by one: a non-numeric entry throws
			// NumberFormatException and aborts the whole build, and "1" maps to slot 0.
			List<String> placeholders = cfg.getStringList("Friends.GUI.PlaceholderItem.InventorySlots");
			for(String placeholder: placeholders) {
				inv.setItem(Integer.parseInt(placeholder) - 1, ItemStacks.PLACEHOLDER_MAIN.getItem());
			}
		}
		if(MySQL.isConnected()) {
			// These two slots get placeholders before the asynchronous queries start, so the
			// free-slot count below treats them as taken even if the callbacks have not run yet;
			// otherwise addItem could drop friend heads into them.
			inv.setItem(cfg.getInt("Friends.GUI.RequestsItem.InventorySlot") - 1, ItemStacks.PLACEHOLDER_MAIN.getItem());
			inv.setItem(cfg.getInt("Friends.GUI.BlockedItem.InventorySlot") - 1, ItemStacks.PLACEHOLDER_MAIN.getItem());
			// On success the placeholder is replaced with a requests item showing the count; the
			// failure handler is empty, so the placeholder simply stays.
			AsyncSQL.getRequests(new AsyncSQL.Callback<LinkedList<OfflinePlayer>>() {

				@Override
				public void onSuccess(LinkedList<OfflinePlayer> done) {
					inv.setItem(cfg.getInt("Friends.GUI.RequestsItem.InventorySlot") - 1, ItemStacks.REQUESTS_ITEM(done.size()));
				}

				@Override
				public void onFailure(Throwable cause) {}
			}, player);
			AsyncSQL.getBlocked(new AsyncSQL.Callback<LinkedList<OfflinePlayer>>() {
				
				@Override
				public void onSuccess(LinkedList<OfflinePlayer> done) {
					// Same pattern as the requests item: the count replaces the reserved
					// placeholder, and a failed query leaves the placeholder in place.
					inv.setItem(cfg.getInt("Friends.GUI.BlockedItem.InventorySlot") - 1, ItemStacks.BLOCKED_ITEM(done.size()));
				}
				
				@Override
				public void onFailure(Throwable cause) {}
			}, player);
		} else {
			// Without MySQL both counts are read synchronously, each through its own new
			// FriendPlayer.
			inv.setItem(cfg.getInt("Friends.GUI.BlockedItem.InventorySlot") - 1, ItemStacks.BLOCKED_ITEM(new FriendPlayer(player).getBlocked().size()));
			inv.setItem(cfg.getInt("Friends.GUI.RequestsItem.InventorySlot") - 1, ItemStacks.REQUESTS_ITEM(new FriendPlayer(player).getRequests().size()));
		}
		// The control items are placed before free slots are counted, so heads can never take
		// their slots.
		inv.setItem(cfg.getInt("Friends.GUI.OptionsItem.InventorySlot") - 1, ItemStacks.OPTIONS_ITEM.getItem());
		inv.setItem(cfg.getInt("Friends.GUI.NextPageItem.InventorySlot") - 1, ItemStacks.NEXT_PAGE.getItem());
		inv.setItem(cfg.getInt("Friends.GUI.PreviousPageItem.InventorySlot") - 1, ItemStacks.PREVIOUS_PAGE.getItem());
		
		// An AtomicInteger serves as a mutable holder, because the anonymous callbacks below may
		// only capture effectively final locals.
		AtomicInteger freeSlots = new AtomicInteger(0);
		{
			// Counts the slots still empty once all fixed items are in. For example, a 54-slot
			// menu with 18 occupied slots leaves room for 36 heads.
			for (int i = 0; i < inv.getSize(); i++) {
				if(inv.getItem(i) == null) {
					freeSlots.set(freeSlots.get() + 1);
				}
			}
		}
		FriendPlayer fp = new FriendPlayer(player);
		if(!(MySQL.isConnected())) {
			// If every friend fits, all are added. Otherwise only the first freeSlots entries are
			// shown, and the rest are left to paging.
			if(fp.getFriends().size() <= freeSlots.get()) {
				for(OfflinePlayer friend : fp.getFriends()) {
					// addItem puts each head in the first empty slot, so heads fill the remaining
					// gaps in slot order.
					inv.addItem(ItemStacks.GUI_FRIEND(friend.getName()));
				}
 			} else {
				LinkedList<OfflinePlayer> friends = fp.getFriends();
				for(int i = 0;i<freeSlots.get();i++) {
					inv.addItem(ItemStacks.GUI_FRIEND(friends.get(i).getName()));
				}
			}
			// In this branch the inventory is already complete when it is returned.
			return inv;
		} else
			AsyncSQL.getFriends(new AsyncSQL.Callback<LinkedList<OfflinePlayer>>() {

				@Override
				public void onSuccess(LinkedList<OfflinePlayer> done) {
					// The same fit-or-truncate choice as the synchronous branch. Heads are built
					// here instead of through GUI_FRIEND, so they can carry an online/offline
					// suffix and a last-online lore.
					if (done.size() <= freeSlots.get()) {
						for (OfflinePlayer friend : done) {
							// Data value 3 selects the player-head variant of SKULL_ITEM, which
							// setOwner then skins with the friend.
							ItemStack IS = new ItemStack(Material.SKULL_ITEM, 1, (short)3);
							SkullMeta SM = (SkullMeta)IS.getItemMeta();
							SM.setOwner(friend.getName());
							// The suffix depends only on whether Bukkit currently returns a Player
							// for the name; the two branches between them cover every case.
							if (Bukkit.getPlayer(friend.getName()) == null) {
								SM.setDisplayName(friend.getName() + " §7(§8Offline§7)");
							} else if (Bukkit.getPlayer(friend.getName()) != null) {
								SM.setDisplayName(friend.getName() + " §7(§aOnline§7)");
							}
							// An offline friend needs a further query for the lore, so the head is
							// added inside that callback. The continue then skips the immediate
							// add below, which keeps the head from being added twice. If that
							// query fails the head is never added. Heads of offline friends land
							// in the order their callbacks finish.
							if (!Bukkit.getOfflinePlayer(friend.getName()).isOnline()) {
								AsyncSQL.getLastOnline(new AsyncSQL.Callback<Long>() {

									@Override
									public void onSuccess(Long done) {
										// Index 0 holds seconds, 1 minutes, 2 hours and 3 days,
										// matching the placeholders replaced in the format string.
										int[] time = getLastOnline(done);
										if (time != null) {
											SM.setLore(Arrays.asList(ChatColor.translateAlternateColorCodes('&', cfg.getString("Friends.Options.LastOnline.Format").replace("%days%", time[3] + "").replace("%hours%", time[2] + "").replace("%minutes%", time[1] + "").replace("%seconds%", time[0] + ""))));
										}
										IS.setItemMeta(SM);
										inv.addItem(IS);
									}

									@Override
									public void onFailure(Throwable cause) {}
								}, friend);
								continue;
							}
							IS.setItemMeta(SM);
							inv.addItem(IS);
						}
						// Returns so the truncating loop below does not add a second set of heads.
						return;
					}
					LinkedList<OfflinePlayer> friends = done;
					// Only the first freeSlots friends are shown. LinkedList.get walks the list on
					// each call, which is why every access below repeats the walk.
					for (int i = 0; i < freeSlots.get(); ++i) {
						ItemStack IS = new ItemStack(Material.SKULL_ITEM, 1, (short)3);
						SkullMeta SM = (SkullMeta)IS.getItemMeta();
						SM.setOwner(friends.get(i).getName());
						if (Bukkit.getPlayer(friends.get(i).getName()) == null) {
							SM.setDisplayName(friends.get(i).getName() + " §7(§8Offline§7)");
						} else if (Bukkit.getPlayer(friends.get(i).getName()) != null) {
							SM.setDisplayName(friends.get(i).getName() + " §7(§aOnline§7)");
						}
						if (!Bukkit.getOfflinePlayer(friends.get(i).getName()).isOnline()) {
							AsyncSQL.getLastOnline(new AsyncSQL.Callback<Long>() {

								@Override
								public void onSuccess(Long done) {
									int[] time = getLastOnline(done);
									if (time != null) {
										SM.setLore(Arrays.asList(ChatColor.translateAlternateColorCodes('&', cfg.getString("Friends.Options.LastOnline.Format").replace("%days%", time[3] + "").replace("%hours%", time[2] + "").replace("%minutes%", time[1] + "").replace("%seconds%", time[0] + ""))));
									}
									IS.setItemMeta(SM);
									inv.addItem(IS);
								}

								@Override
								public void onFailure(Throwable cause) {}
							}, friends.get(i));
							continue;
						}
						IS.setItemMeta(SM);
						inv.addItem(IS);
					}
				}

				@Override
				public void onFailure(Throwable cause) {}
			}, player);
			// Reached as soon as getFriends has been scheduled; heads appear in the returned
			// inventory whenever the callbacks run, which may be after it is opened.
			return inv;
	}

	public static Inventory RemoveVerification(Player player, OfflinePlayer confirming) throws Exception {
		Inventory inv = Bukkit.createInventory(null, cfg.getInt("Friends.GUI.RemoveVerificationInv.InventorySize"), ChatColor.translateAlternateColorCodes('&', cfg.getString("Friends.GUI.RemoveVerificationInv.Title")));
		// Unlike the other builders, these two slots are used as configured, with no minus one, so
		// the config values here are zero-based.
		inv.setItem(cfg.getInt("Friends.GUI.RemoveVerificationInv.ConfirmItem.InventorySlot"), ItemStacks.REMOVEVERIFICATION_CONFIRM.getItem());
		inv.setItem(cfg.getInt("Friends.GUI.RemoveVerificationInv.CancelItem.InventorySlot"), ItemStacks.REMOVEVERIFICATION_CANCEL.getItem());;
		// Keyed by the viewing player, so a second dialog for the same viewer replaces the stored
		// target; this happens before the inventory is returned and shown.
		RemoveVerificationListener.confirming.put(player, confirming);
		return inv;
	}

	/**
	 * Follows the main menu's pattern for incoming requests. No slots are reserved for
	 * asynchronous count items here, because this menu has none.
	 */
	public static Inventory RequestsInv(Player player) throws Exception {
		final Inventory inv = Bukkit.createInventory(null, cfg.getInt("Friends.GUI.RequestsInv.InventorySize"), ChatColor.translateAlternateColorCodes('&', cfg.getString("Friends.GUI.RequestsInv.Title")));
		{
			List<String> placeholders = cfg.getStringList("Friends.GUI.RequestsInv.PlaceholderItem.InventorySlots");
			for(String placeholder: placeholders) {
				inv.setItem(Integer.parseInt(placeholder) - 1, ItemStacks.REQUESTS_INV_PLACEHOLDER.getItem());
			}
		}
		inv.setItem(cfg.getInt("Friends.GUI.RequestsInv.BackItem.InventorySlot") - 1, ItemStacks.REQUESTS_INV_BACKITEM.getItem());
		inv.setItem(cfg.getInt("Friends.GUI.RequestsInv.PreviousPageItem.InventorySlot") - 1, ItemStacks.REQUESTS_INV_PREVIOUSPAGE.getItem());
		inv.setItem(cfg.getInt("Friends.GUI.RequestsInv.NextPageItem.InventorySlot") - 1, ItemStacks.REQUESTS_INV_NEXTPAGE.getItem());
		// Free slots are counted after the back and paging items, so request heads only fill the
		// remaining gaps.
		AtomicInteger freeSlots = new AtomicInteger(0);
		{
			for (int i = 0; i < inv.getSize(); i++) {
				if(inv.getItem(i) == null) {
					freeSlots.set(freeSlots.get() + 1);
				}
			}
		}
		FriendPlayer fp = new FriendPlayer(player);
		if(!(MySQL.isConnected())) {
			// The synchronous path shows each request with the shared GUI_FRIEND item; the MySQL
			// path below builds heads inline.
			if(fp.getRequests().size() <= freeSlots.get()) {
				for(OfflinePlayer friend : fp.getRequests()) {
					inv.addItem(ItemStacks.GUI_FRIEND(friend.getName()));
				}
			} else {
				LinkedList<OfflinePlayer> requests = fp.getRequests();
				for(int i = 0;i<freeSlots.get();i++) {
					inv.addItem(ItemStacks.GUI_FRIEND(requests.get(i).getName()));
				}
			}
		} else {
			// Head building, the offline lore callback and the truncation match MainGUI; only the
			// list source differs.
			AsyncSQL.getRequests(new AsyncSQL.Callback<LinkedList<OfflinePlayer>>() {

				@Override
				public void onSuccess(LinkedList<OfflinePlayer> done) {
					if (done.size() <= freeSlots.get()) {
						for (OfflinePlayer friend : done) {
							ItemStack IS = new ItemStack(Material.SKULL_ITEM, 1, (short)3);
							SkullMeta SM = (SkullMeta)IS.getItemMeta();
							SM.setOwner(friend.getName());
							if (Bukkit.getPlayer(friend.getName()) == null) {
								SM.setDisplayName(friend.getName() + " §7(§8Offline§7)");
							} else if (Bukkit.getPlayer(friend.getName()) != null) {
								SM.setDisplayName(friend.getName() + " §7(§aOnline§7)");
							}
							if (!Bukkit.getOfflinePlayer(friend.getName()).isOnline()) {
								AsyncSQL.getLastOnline(new AsyncSQL.Callback<Long>() {

									@Override
									public void onSuccess(Long done) {
										int[] time = getLastOnline(done);
										if (time != null) {
											SM.setLore(Arrays.asList(ChatColor.translateAlternateColorCodes('&', cfg.getString("Friends.Options.LastOnline.Format").replace("%days%", time[3] + "").replace("%hours%", time[2] + "").replace("%minutes%", time[1] + "").replace("%seconds%", time[0] + ""))));
										}
										IS.setItemMeta(SM);
										inv.addItem(IS);
									}

									@Override
									public void onFailure(Throwable cause) {}
								}, friend);
								continue;
							}
							IS.setItemMeta(SM);
							inv.addItem(IS);
						}
						// Stops here so the truncating loop does not run as well.
						return;
					}
					LinkedList<OfflinePlayer> requests = done;
					// When there are more requests than free slots, only the first freeSlots
					// entries are shown.
					for (int i = 0; i < freeSlots.get(); ++i) {
						ItemStack IS = new ItemStack(Material.SKULL_ITEM, 1, (short)3);
						SkullMeta SM = (SkullMeta)IS.getItemMeta();
						SM.setOwner(requests.get(i).getName());
						if (Bukkit.getPlayer(requests.get(i).getName()) == null) {
							SM.setDisplayName(requests.get(i).getName() + " §7(§8Offline§7)");
						} else if (Bukkit.getPlayer(requests.get(i).getName()) != null) {
							SM.setDisplayName(requests.get(i).getName() + " §7(§aOnline§7)");
						}
						if (!Bukkit.getOfflinePlayer(requests.get(i).getName()).isOnline()) {
							AsyncSQL.getLastOnline(new AsyncSQL.Callback<Long>() {

								@Override
								public void onSuccess(Long done) {
									int[] time = getLastOnline(done);
									if (time != null) {
										SM.setLore(Arrays.asList(ChatColor.translateAlternateColorCodes('&', cfg.getString("Friends.Options.LastOnline.Format").replace("%days%", time[3] + "").replace("%hours%", time[2] + "").replace("%minutes%", time[1] + "").replace("%seconds%", time[0] + ""))));
									}
									IS.setItemMeta(SM);
									inv.addItem(IS);
								}

								@Override
								public void onFailure(Throwable cause) {}
							}, requests.get(i));
							continue;
						}
						IS.setItemMeta(SM);
						inv.addItem(IS);
					}
				}

				@Override
				public void onFailure(Throwable cause) {}
			}, player);
		}
		// Unlike MainGUI, this single return covers both branches; in the MySQL case heads arrive
		// later.
		return inv;
	}

	public static Inventory RequestsEditInv(Player toOpen, OfflinePlayer player) throws Exception {
		// The %player% name is inserted after colour translation, so '&' characters in a name are
		// never turned into colour codes.
		Inventory inv = Bukkit.createInventory(null, cfg.getInt("Friends.GUI.RequestEditInv.InventorySize"), ChatColor.translateAlternateColorCodes('&', cfg.getString("Friends.GUI.RequestEditInv.Title")).replace("%player%", player.getName()));

		{
			// This key uses PlaceholderItems (plural), unlike the list menus, so the config must
			// spell it the same way.
			List<String> placeholders = cfg.getStringList("Friends.GUI.RequestEditInv.PlaceholderItems.InventorySlots");
			for(String placeholder: placeholders) {
				inv.setItem(Integer.parseInt(placeholder) - 1, ItemStacks.REQUESTSEDIT_INV_PLACEHOLDER.getItem());
			}
		}
		
		inv.setItem(cfg.getInt("Friends.GUI.RequestEditInv.BackItem.InventorySlot") - 1, ItemStacks.REQUESTSEDIT_INV_BACK.getItem());
		inv.setItem(cfg.getInt("Friends.GUI.RequestEditInv.Accept.InventorySlot") - 1, ItemStacks.REQUESTSEDIT_INV_ACCEPT.getItem());;
		inv.setItem(cfg.getInt("Friends.GUI.RequestEditInv.Deny.InventorySlot") - 1, ItemStacks.REQUESTSEDIT_INV_DENY.getItem());
		inv.setItem(cfg.getInt("Friends.GUI.RequestEditInv.Block.InventorySlot") - 1, ItemStacks.REQUESTSEDIT_INV_BLOCK.getItem());
		
		// Records whose request this viewer is editing, keyed by the viewer; a newer dialog for
		// the same viewer overwrites the entry.
		RequestsInv_Listener.currentlyEditing.put(toOpen, player);
		return inv;
	}

	/**
	 * Same structure as RequestsInv, but for the player's blocked list.
	 */
	public static Inventory BlockedInv(Player player) throws Exception {
		final Inventory inv = Bukkit.createInventory(null, cfg.getInt("Friends.GUI.BlockedInv.InventorySize"), ChatColor.translateAlternateColorCodes('&', cfg.getString("Friends.GUI.BlockedInv.Title")));
		{
			List<String> placeholders = cfg.getStringList("Friends.GUI.BlockedInv.PlaceholderItem.InventorySlots");
			for(String placeholder: placeholders) {
				inv.setItem(Integer.parseInt(placeholder) - 1, ItemStacks.BLOCKEDINV_PLACEHOLDER.getItem());
			}
		}
		inv.setItem(cfg.getInt("Friends.GUI.BlockedInv.BackItem.InventorySlot") - 1, ItemStacks.BLOCKEDINV_BACK.getItem());
		inv.setItem(cfg.getInt("Friends.GUI.BlockedInv.PreviousPageItem.InventorySlot") - 1, ItemStacks.BLOCKEDINV_PREVIOUSPAGE.getItem());
		inv.setItem(cfg.getInt("Friends.GUI.BlockedInv.NextPageItem.InventorySlot") - 1, ItemStacks.BLOCKEDINV_NEXTPAGE.getItem());
		
		// Counted after the back and paging items are placed, so blocked heads only use the gaps.
		AtomicInteger freeSlots = new AtomicInteger(0);
		{
			for (int i = 0; i < inv.getSize(); i++) {
				if(inv.getItem(i) == null) {
					freeSlots.set(freeSlots.get() + 1);
				}
			}
		}
		FriendPlayer fp = new FriendPlayer(player);
		if(!(MySQL.isConnected())) {
			// Without MySQL, blocked players are shown with the shared GUI_FRIEND item, truncated
			// to the free slots.
			if(fp.getBlocked().size() <= freeSlots.get()) {
				for(OfflinePlayer blocked : fp.getBlocked()) {
					inv.addItem(ItemStacks.GUI_FRIEND(blocked.getName()));
				}
			} else {
				LinkedList<OfflinePlayer> blocked = fp.getBlocked();
				for(int i = 0;i<freeSlots.get();i++) {
					inv.addItem(ItemStacks.GUI_FRIEND(blocked.get(i).getName()));
				}
			}
		} else {
			// With MySQL, heads are built inline with the same online suffix and last-online lore
			// flow as the other lists.
			AsyncSQL.getBlocked(new AsyncSQL.Callback<LinkedList<OfflinePlayer>>() {

				@Override
				public void onSuccess(LinkedList<OfflinePlayer> done) {
					if (done.size() <= freeSlots.get()) {
						for (OfflinePlayer blocked : done) {
							ItemStack IS = new ItemStack(Material.SKULL_ITEM, 1, (short)3);
							SkullMeta SM = (SkullMeta)IS.getItemMeta();
							SM.setOwner(blocked.getName());
							if (Bukkit.getPlayer(blocked.getName()) == null) {
								SM.setDisplayName(blocked.getName() + " §7(§8Offline§7)");
							} else if (Bukkit.getPlayer(blocked.getName()) != null) {
								SM.setDisplayName(blocked.getName() + " §7(§aOnline§7)");
							}
							if (!Bukkit.getOfflinePlayer(blocked.getName()).isOnline()) {
								AsyncSQL.getLastOnline(new AsyncSQL.Callback<Long>() {

									@Override
									public void onSuccess(Long done) {
										int[] time = getLastOnline(done);
										if (time != null) {
											SM.setLore(Arrays.asList(ChatColor.translateAlternateColorCodes('&', cfg.getString("Friends.Options.LastOnline.Format").replace("%days%", time[3] + "").replace("%hours%", time[2] + "").replace("%minutes%", time[1] + "").replace("%seconds%", time[0] + ""))));
										}
										IS.setItemMeta(SM);
										inv.addItem(IS);
									}

									@Override
									public void onFailure(Throwable cause) {}
								}, blocked);
								continue;
							}
							IS.setItemMeta(SM);
							inv.addItem(IS);
						}
						// Prevents the truncating loop from adding a second set of heads.
						return;
					}
					LinkedList<OfflinePlayer> blocked = done;
					// Only the first freeSlots blocked players are shown when the list is longer.
					for (int i = 0; i < freeSlots.get(); ++i) {
						ItemStack IS = new ItemStack(Material.SKULL_ITEM, 1, (short)3);
						SkullMeta SM = (SkullMeta)IS.getItemMeta();
						SM.setOwner(blocked.get(i).getName());
						if (Bukkit.getPlayer(blocked.get(i).getName()) == null) {
							SM.setDisplayName(blocked.get(i).getName() + " §7(§8Offline§7)");
						} else if (Bukkit.getPlayer(blocked.get(i).getName()) != null) {
							SM.setDisplayName(blocked.get(i).getName() + " §7(§aOnline§7)");
						}
						if (!Bukkit.getOfflinePlayer(blocked.get(i).getName()).isOnline()) {
							AsyncSQL.getLastOnline(new AsyncSQL.Callback<Long>() {

								@Override
								public void onSuccess(Long done) {
									int[] time = getLastOnline(done);
									if (time != null) {
										SM.setLore(Arrays.asList(ChatColor.translateAlternateColorCodes('&', cfg.getString("Friends.Options.LastOnline.Format").replace("%days%", time[3] + "").replace("%hours%", time[2] + "").replace("%minutes%", time[1] + "").replace("%seconds%", time[0] + ""))));
									}
									IS.setItemMeta(SM);
									inv.addItem(IS);
								}

								@Override
								public void onFailure(Throwable cause) {}
							}, blocked.get(i));
							continue;
						}
						IS.setItemMeta(SM);
						inv.addItem(IS);
					}
				}

				@Override
				public void onFailure(Throwable cause) {}
			}, player);
		}
		// Returned straight after the query is scheduled when MySQL is connected.
		return inv;
	}


	public static Inventory BlockedEditInv(Player toOpen, OfflinePlayer player) throws Exception {
		// As in the request dialog, the name is inserted after colour translation.
		Inventory inv = Bukkit.createInventory(null, cfg.getInt("Friends.GUI.BlockedEditInv.InventorySize"), ChatColor.translateAlternateColorCodes('&', cfg.getString("Friends.GUI.BlockedEditInv.Title")).replace("%player%", player.getName()));
		{
			List<String> placeholders = cfg.getStringList("Friends.GUI.BlockedEditInv.PlaceholderItems.InventorySlots");
			for(String placeholder: placeholders) {
				inv.setItem(Integer.parseInt(placeholder) - 1, ItemStacks.BLOCKED_EDIT_INV_PLACEHOLDER.getItem());
			}
		}
		inv.setItem(cfg.getInt("Friends.GUI.BlockedEditInv.BackItem.InventorySlot") - 1, ItemStacks.BLOCKED_EDIT_INV_BACKITEM.getItem());
		inv.setItem(cfg.getInt("Friends.GUI.BlockedEditInv.UnblockItem.InventorySlot") - 1, ItemStacks.BLOCKED_EDIT_INV_UNBLOCK.getItem());
		
		// Records which blocked player this viewer is editing, replacing any earlier entry for the
		// same viewer.
		BlockedInv_Listener.currentlyEditing.put(toOpen, player);
		return inv;
	}
	
	/**
	 * Static option labels are placed first; the toggle buttons are filled from the player's
	 * stored option list, asynchronously when MySQL is connected.
	 */
	public static Inventory OptionsInv(Player player) throws Exception {
		Inventory inv = Bukkit.createInventory(null, cfg.getInt("Friends.GUI.OptionsInv.InventorySize"), ChatColor.translateAlternateColorCodes('&', cfg.getString("Friends.GUI.OptionsInv.Title")));
		{
			List<String> placeholders = cfg.getStringList("Friends.GUI.OptionsInv.PlaceholderItems.InventorySlots");
			for(String placeholder: placeholders) {
				inv.setItem(Integer.parseInt(placeholder) - 1, ItemStacks.OPTIONSINV_PLACEHOLDER.getItem());
			}
		}
		inv.setItem(cfg.getInt("Friends.GUI.OptionsInv.BackItem.InventorySlot") - 1, ItemStacks.OPTIONSINV_BACKITEM.getItem());
		inv.setItem(cfg.getInt("Friends.GUI.OptionsInv.OptionsRequestsItems.InventorySlot") - 1, ItemStacks.OPTIONSINV_OPTION_REQUESTS.getItem());
		inv.setItem(cfg.getInt("Friends.GUI.OptionsInv.OptionsMessagesItems.InventorySlot") - 1, ItemStacks.OPTIONSINV_OPTION_MESSAGES.getItem());
		inv.setItem(cfg.getInt("Friends.GUI.OptionsInv.OptionsJoinQuitItems.InventorySlot") - 1, ItemStacks.OPTIONSINV_OPTION_JOINQUIT.getItem());
		
		if(MySQL.isConnected()) {
			// All option buttons are built from one fetched list; if the query fails the button
			// slots stay empty.
			AsyncSQL.getOptions(new AsyncSQL.Callback<List<String>>() {
				
				@Override
				public void onSuccess(List<String> done) {
					// Each button is built from the option list, the option key, a colour prefix
					// and the player; button positions come from the ButtonInventorySlot keys,
					// separate from the label slots.
					inv.setItem(cfg.getInt("Friends.GUI.OptionsInv.OptionsJoinQuitItems.ButtonInventorySlot") - 1, ItemStacks.OPTIONSBUTTON(done, "disabled_joinquit", "§b", player));
					
					inv.setItem(cfg.getInt("Friends.GUI.OptionsInv.OptionsRequestsItems.ButtonInventorySlot") - 1, ItemStacks.OPTIONSBUTTON(done, "disabled_requests", "§d", player));
					
					inv.setItem(cfg.getInt("Friends.GUI.OptionsInv.OptionsMessagesItems.ButtonInventorySlot") - 1, ItemStacks.OPTIONSBUTTON(done, "disabled_messages", "§a", player));
					
					// The jumping row, both label and button, exists only while jumping is enabled
					// in the config.
					if(cfg.getBoolean("Friends.EnableJumping")) {
						inv.setItem(cfg.getInt("Friends.GUI.OptionsInv.OptionsJumping.InventorySlot") - 1, ItemStacks.OPTIONSINV_OPTION_JUMPING.getItem());
						inv.setItem(cfg.getInt("Friends.GUI.OptionsInv.OptionsJumping.ButtonInventorySlot") - 1, ItemStacks.OPTIONSBUTTON(done, "disabled_jumping", "§c", player));
					}
				}
				
				@Override
				public void onFailure(Throwable cause) {}
			}, player);
		} else {
			// Each button creates a new FriendPlayer and reads the options again, so one menu
			// build performs several reads.
			inv.setItem(cfg.getInt("Friends.GUI.OptionsInv.OptionsJoinQuitItems.ButtonInventorySlot") - 1, ItemStacks.OPTIONSBUTTON(new FriendPlayer(player).getOptions(), "disabled_joinquit", "§b", player));
			
			inv.setItem(cfg.getInt("Friends.GUI.OptionsInv.OptionsRequestsItems.ButtonInventorySlot") - 1, ItemStacks.OPTIONSBUTTON(new FriendPlayer(player).getOptions(), "disabled_requests", "§d", player));
			
			inv.setItem(cfg.getInt("Friends.GUI.OptionsInv.OptionsMessagesItems.ButtonInventorySlot") - 1, ItemStacks.OPTIONSBUTTON(new FriendPlayer(player).getOptions(), "disabled_messages", "§a", player));
			
			// Same rule as the asynchronous branch: no jumping row unless the config enables it.
			if(cfg.getBoolean("Friends.EnableJumping")) {
				inv.setItem(cfg.getInt("Friends.GUI.OptionsInv.OptionsJumping.InventorySlot") - 1, ItemStacks.OPTIONSINV_OPTION_JUMPING.getItem());
				inv.setItem(cfg.getInt("Friends.GUI.OptionsInv.OptionsJumping.ButtonInventorySlot") - 1, ItemStacks.OPTIONSBUTTON(new FriendPlayer(player).getOptions(), "disabled_jumping", "§c", player));
			}
		}
		return inv;
	}
	
	
	
	public static Inventory FriendsEditInv(Player toOpen, OfflinePlayer player) throws Exception {
		// This title uses the %friend% placeholder, inserted after colour translation.
		Inventory inv = Bukkit.createInventory(null, cfg.getInt("Friends.GUI.FriendEditInv.InventorySize"), ChatColor.translateAlternateColorCodes('&', cfg.getString("Friends.GUI.FriendEditInv.Title")).replace("%friend%", player.getName()));
		{
			List<String> placeholders = cfg.getStringList("Friends.GUI.FriendEditInv.PlaceholderItems.InventorySlots");
			for(String placeholder: placeholders) {
				inv.setItem(Integer.parseInt(placeholder) - 1, ItemStacks.FRIEND_EDIT_INV_PLACEHOLDER.getItem());
			}
		}
		inv.setItem(cfg.getInt("Friends.GUI.FriendEditInv.BackItem.InventorySlot") - 1, ItemStacks.FRIEND_EDIT_INV_BACKITEM.getItem());
		inv.setItem(cfg.getInt("Friends.GUI.FriendEditInv.RemoveItem.InventorySlot") - 1, ItemStacks.FRIEND_EDIT_INV_REMOVEFRIEND.getItem());
		// The jump item appears only when jumping is enabled; otherwise its slot stays free or
		// holds a placeholder.
		if(cfg.getBoolean("Friends.EnableJumping"))
			inv.setItem(cfg.getInt("Friends.GUI.FriendEditInv.JumpItem.InventorySlot") - 1, ItemStacks.FRIEND_EDIT_INV_JUMPTOFRIEND.getItem());

		
		// Records which friend this viewer is editing, keyed by the viewer, before the menu is
		// returned.
		FriendEditInv_Listener.currentlyEditing.put(toOpen, player);
		return inv;
	}
	
	// Splits the time since the given timestamp into seconds, minutes, hours and days
	@SuppressWarnings("static-method")
	public static int[] getLastOnline(Long value) {
		// Holds seconds, minutes, hours and days at indices 0 to 3; the array is always returned,
		// never null.
		int[] timestamps = new int[4];
		// Elapsed milliseconds since the timestamp. A null value throws NullPointerException here,
		// and a timestamp in the future gives a negative difference.
		Double timeMillies = System.currentTimeMillis() - value.doubleValue();
		// The cast truncates toward zero, so 3,723,400 ms becomes 3723 seconds.
		int seconds = (int) (timeMillies / 1000);
		int minutes = 0;
		int hours = 0;
		int days = 0;
		// A zero timestamp skips the carrying, so seconds holds the full time since the epoch
		// while minutes, hours and days stay 0.
		if(value.longValue() != 0) {
			// Carries whole minutes out of seconds. For 3723 seconds this gives 62 minutes and 3
			// seconds; negative values skip every loop.
			if(seconds >= 60) {
				while(seconds >= 60) {
					seconds-=60;
					minutes++;
				}
			}
			// Continuing the example, 62 minutes become 1 hour and 2 minutes.
			if(minutes >= 60) {
				while(minutes >= 60) {
					minutes-=60;
					hours++;
				}
			}
			// Hours carry into days, so 1 hour stays as is and days stays 0.
			if(hours >= 24) {
				while(hours >= 24) {
					hours-=24;
					days++;
				}
			}
		}
		// For the example the result is {3, 2, 1, 0}, matching how callers map indices to
		// %seconds%, %minutes%, %hours% and %days%.
		timestamps[0] = seconds;
		timestamps[1] = minutes;
		timestamps[2] = hours;
		timestamps[3] = days;
		return timestamps;
	}
}
