/*
 * Drives the blocked-players menu and the per-player edit menu opened from it, telling them apart
 * only by comparing the open top inventory's title with titles from the configuration. Paging
 * clears the skull items from the open menu and refills it from the blocked list. That list comes
 * from FriendPlayer when MySQL is not connected, and otherwise from AsyncSQL callbacks. Two static
 * maps keyed by viewer hold the state across clicks and are cleared on close. Moves between menus
 * go through openSnycedInv, which closes the current view and opens the new one a tick later.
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
import java.util.concurrent.atomic.AtomicInteger;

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

public class BlockedInv_Listener implements Listener {

	private Friends plugin;

	private FileManager mgr = new FileManager();
	/**
	 * Loaded once when the listener is built; every title and setting lookup below goes through
	 * this same instance.
	 */
	private FileConfiguration cfg = mgr.getConfiguration(mgr
			.getFile("", "config.yml"));

	/**
	 * Maps a viewer to the player whose edit menu they have open; this class only reads and
	 * removes entries, and the edit-menu title check depends on it.
	 */
	public static HashMap<Player, OfflinePlayer> currentlyEditing = new HashMap<Player, OfflinePlayer>();

	/**
	 * Page index per viewer: no entry means the first page, and n means n pages past it. Next-page
	 * stores 1 on the first step, and previous-page removes the entry when the index falls back to
	 * 0.
	 */
	public static HashMap<Player, Integer> currentSite = new HashMap<Player, Integer>();

	public BlockedInv_Listener(Friends friends) {
		this.plugin = friends;
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onInventoryClick(final InventoryClickEvent e) {
		final Player p = (Player) e.getWhoClicked();
		final Inventory inventory = p.getOpenInventory().getTopInventory();
		if (inventory != null && inventory.getTitle() != null) {
				if (inventory.getTitle()
						.equals(ChatColor.translateAlternateColorCodes('&',
								cfg.getString("Friends.GUI.BlockedInv.Title")))) {
					// Cancelled for every click in the menu, so its items can never be taken or
					// moved.
					e.setCancelled(true);

					if (e.getCurrentItem() != null) {
						// Ignores clicks on items that do not also appear in the menu, such as
						// unrelated items in the player's own inventory.
						if (inventory.contains(e.getCurrentItem())) {

							if (e.getCurrentItem().equals(
									ItemStacks.BLOCKEDINV_BACK.getItem())) {
								try {
									openSnycedInv(p,
											InventoryBuilder.MainGUI(p));
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								return;
							}

							if (e.getCurrentItem().equals(
									ItemStacks.BLOCKEDINV_PREVIOUSPAGE
											.getItem())) {
								Inventory inv = p.getOpenInventory()
										.getTopInventory();

								// Empty menu slots plus skull count below give the number of
								// entries one page holds.
								int freeSlots = 0;
								for (int i = 0; i < inventory.getSize(); i++) {
									if (inventory.getItem(i) == null) {
										++freeSlots;

									}
								}

								AtomicInteger heads = new AtomicInteger(0);
								for (int i = 0; i < inv.getSize(); i++) {
									if (inv.getItem(i) != null)
										if (inv.getItem(i).getType()
												.equals(Material.SKULL_ITEM)) {
											heads.set(heads.get() + 1);
										}
								}

								FriendPlayer fp = new FriendPlayer(p);

								if (currentSite.containsKey(p)) {
									AtomicInteger site = new AtomicInteger(
											currentSite.get(p));

									// Worked example: with 27 heads, 0 free slots and an index of
									// 2, value is 54. The loop then runs from 54 - 54/2 = 27 up to
									// 53, which refills the page at index 1, and the index drops
									// to 1.
									int value = (heads.get() + freeSlots)
											* site.get();

									// Skulls are removed first so that addItem fills the freed
									// slots instead of appending after the old page.
									clearHeadsInInv(p, inv);

									if (!MySQL.isConnected()) {
										for (int i = value - value / site.get(); i < value; i++) {
											String name = fp.getBlocked()
													.get(i)
													.getName();
											inv.addItem(ItemStacks
													.GUI_FRIEND(name));
										}

										// Reaching 0 removes the entry, which is the same state as
										// a freshly opened first page.
										site.set(site.get() - 1);

										if (site.get() == 0) {
											currentSite.remove(p);
										} else {
											currentSite.put(p, site.get());
										}
									} else {
										// Same refill as above, run inside the callback; site is
										// an AtomicInteger so the anonymous class can change it.
										AsyncSQL.getBlocked(
												new AsyncSQL.Callback<LinkedList<OfflinePlayer>>() {

													@Override
													public void onSuccess(
															LinkedList<OfflinePlayer> done) {
														for (int i = value - value / site.get(); i < value; i++) {
															String name = done
																	.get(i)
																	.getName();
															inv.addItem(ItemStacks
																	.GUI_FRIEND(name));
														}

														site.set(site.get() - 1);

														if (site.get() == 0) {
															currentSite
																	.remove(p);
														} else {
															currentSite.put(p,
																	site.get());
														}
													}

													@Override
													public void onFailure(
															Throwable cause) {
														p.sendMessage("§cError loading blocked players!");
													}

												}, p);
									}
								} else {
									// No stored index means the viewer is already on the first
									// page.
									p.sendMessage(plugin
											.returnString("Messages.GUI.AlreadyOnMainPage"));
									return;
								}
								return;
							}

							if (e.getCurrentItem().equals(
									ItemStacks.BLOCKEDINV_NEXTPAGE.getItem())) {

								// Held in an AtomicInteger so the SQL callback below can read it.
								AtomicInteger freeSlots = new AtomicInteger(0);
								for (int i = 0; i < inventory.getSize(); i++) {
									if (inventory.getItem(i) == null) {
										freeSlots.set(freeSlots.get() + 1);
									}
								}

								final FriendPlayer fp = new FriendPlayer(p);

								final Inventory inv = p.getOpenInventory()
										.getTopInventory();

								final AtomicInteger heads = new AtomicInteger(0);
								for (int i = 0; i < inv.getSize(); i++) {
									if (inv.getItem(i) != null)
										if (inv.getItem(i).getType()
												.equals(Material.SKULL_ITEM)) {
											heads.set(heads.get() + 1);
										}
								}

								if (!MySQL.isConnected()) {
									if (!currentSite.containsKey(p)) {
										// A further page is offered only when the current one is
										// full, so a page with empty slots counts as the last.
										if (freeSlots.get() == 0) {
											if (fp.getBlocked().size() > heads
													.get()) {
												int newSpace = clearHeadsInInv(
														p, inv);

												// With value 0, addFriendsToInv starts reading at
												// index newSpace, which is the first entry after the
												// page just cleared.
												addFriendsToInv(fp, 0,
														newSpace, inv);
												currentSite.put(p, 1);
												return;
											}
										}
									} else {
										int site = currentSite.get(p);
										if (freeSlots.get() == 0) {
											// freeSlots is 0 here, so value is heads times the
											// index, the number of entries already paged past the
											// first page.
											int value = (heads.get() + freeSlots
													.get()) * site;

											// Advances only if more than one page's worth of
											// entries remain after value.
											if (fp.getBlocked().size() - value > heads.get()) {
												int newSpace = clearHeadsInInv(
														p, inv);

												addFriendsToInv(fp, value,
														newSpace, inv);
												site++;
												currentSite.put(p, site);
												return;
											}
										}
									}
									// Reached whenever none of the branches above filled a new
									// page.
									p.sendMessage(plugin
											.returnString("Messages.GUI.NoMorePages"));
									return;
								} else {
									// Checks the same conditions as the offline branch, but
									// against the fetched list; addFriendsToInv then fetches the
									// list again itself.
									AsyncSQL.getBlocked(
											new AsyncSQL.Callback<LinkedList<OfflinePlayer>>() {

												@Override
												public void onSuccess(
														LinkedList<OfflinePlayer> done) {
													if (!currentSite
															.containsKey(p)) {
														if (freeSlots.get() == 0) {
															if (done.size() > heads
																	.get()) {
																int newSpace = clearHeadsInInv(
																		p, inv);

																addFriendsToInv(
																		fp,
																		0,
																		newSpace,
																		inv);
																currentSite
																		.put(p,
																				1);
																return;
															}
														}
													} else {
														int site = currentSite
																.get(p);
														if (freeSlots.get() == 0) {
															int value = (heads
																	.get() + freeSlots
																	.get()) * site;

															if (done.size()
																	- value > heads.get()) {
																int newSpace = clearHeadsInInv(
																		p, inv);

																addFriendsToInv(
																		fp,
																		value,
																		newSpace,
																		inv);
																++site;
																currentSite
																		.put(p,
																				site);
																return;
															}
														}
													}
													p.sendMessage(plugin
															.returnString("Messages.GUI.NoMorePages"));
												}

												@Override
												public void onFailure(
														Throwable cause) {
													p.sendMessage("§cError loading blocked players!");
												}

											}, p);
								}
								return;
							}

							// Any other click on a named skull opens the edit menu for the player
							// shown on it.
							if (e.getCurrentItem().hasItemMeta()) {
								if (e.getCurrentItem().getItemMeta()
										.hasDisplayName()) {
									if (e.getCurrentItem().getType()
											.equals(Material.SKULL)
											|| e.getCurrentItem().getType()
													.equals(Material.SKULL_ITEM)) {
										// Removes the online/offline status suffix from the
										// display name, leaving the bare player name for the
										// lookup.
										String friendsName = e.getCurrentItem()
												.getItemMeta().getDisplayName()
												.replace(" §7(§aOnline§7)", "")
												.replace(" §7(§8Offline§7)",
														"");

										try {
											openSnycedInv(
													p,
													InventoryBuilder
															.BlockedEditInv(
																	p,
																	Bukkit.getOfflinePlayer(friendsName)));
										} catch (Exception ex) {
											ex.printStackTrace();
										}
										// Leaving the paged list drops its page index.
										if (currentSite.containsKey(p)) {
											currentSite.remove(p);
										}
										return;
									}
								}
							}
						}
					}
				}
			// The edit-menu title contains the edited player's name, so it can only be matched
			// when an entry for the viewer exists.
			if (currentlyEditing.containsKey(p)) {
				if (inventory.getTitle()
						.equals(ChatColor.translateAlternateColorCodes(
								'&',
								cfg.getString("Friends.GUI.BlockedEditInv.Title")
										.replace(
												"%player%",
												currentlyEditing.get(p)
														.getName())))) {

					e.setCancelled(true);

					if (e.getCurrentItem() != null) {
						if (e.getCurrentItem().equals(
								ItemStacks.BLOCKED_EDIT_INV_BACKITEM.getItem())) {
							try {
								openSnycedInv(p, InventoryBuilder.BlockedInv(p));
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							return;
						} else if (e.getCurrentItem().equals(
								ItemStacks.BLOCKED_EDIT_INV_UNBLOCK.getItem())) {
							final OfflinePlayer b = currentlyEditing.get(p);

							// A viewer cannot unblock themselves.
							if (b.equals(p)) {
								p.sendMessage(plugin
										.returnString("Messages.Commands.Unblock.SendSelf"));
								return;
							}

							final FriendPlayer fp = new FriendPlayer(p);

							// Unblocks only when the target is really in the blocked list;
							// otherwise the viewer gets the NoBlocked message.
							if (!MySQL.isConnected()) {
								if (fp.getBlocked().contains(b)) {
									fp.unblockPlayer(b, p);
									p.sendMessage(plugin.returnString(
											"Messages.Commands.Unblock.Unblocker")
											.replace("%player%", b.getName()));
								} else {
									p.sendMessage(plugin.returnString(
											"Messages.Commands.Unblock.NoBlocked"));
									return;
								}
							} else {
								AsyncSQL.getBlocked(
										new AsyncSQL.Callback<LinkedList<OfflinePlayer>>() {

											@Override
											public void onSuccess(
													LinkedList<OfflinePlayer> done) {
												if (done.contains(b)) {
													fp.unblockPlayer(b, p);
													p.sendMessage(plugin
															.returnString(
																	"Messages.Commands.Unblock.Unblocker")
															.replace(
																	"%player%",
																	b.getName()));
												} else {
													p.sendMessage(plugin
															.returnString("Messages.Commands.Unblock.NoBlocked"));
													return;
												}
											}

											@Override
											public void onFailure(
													Throwable cause) {
												p.sendMessage("§cError loading blocked players!");
											}

										}, p);
							}
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Adds up to newSpace names, starting at index value + newSpace and skipping indexes past the
	 * end of the list. For example, value 27 and newSpace 27 read indexes 54 to 80. In the SQL
	 * branch the list is fetched again, and nothing is added when the fetch fails.
	 */
	private void addFriendsToInv(final FriendPlayer fp, final int value, final int newSpace, final Inventory inv) {
		if (!MySQL.isConnected()) {
			for (int i = 0; i < newSpace; i++) {
				if (fp.getBlocked().size() > value + newSpace + i) {
					String name = fp.getBlocked().get(value + newSpace + i)
							.getName();
					inv.addItem(ItemStacks.GUI_FRIEND(name));
				}
			}
		} else {
			AsyncSQL.getBlocked(new AsyncSQL.Callback<LinkedList<OfflinePlayer>>() {

				@Override
				public void onSuccess(LinkedList<OfflinePlayer> done) {
							for (int i = 0; i < newSpace; i++) {
								if (done.size() > value + newSpace + i) {
									String name = done.get(value + newSpace + i)
											.getName();
									inv.addItem(ItemStacks.GUI_FRIEND(name));
								}
							}
				}

				@Override
				public void onFailure(Throwable cause) {
					
				}
				
			}, fp.getPlayer());
		}
	}

	/**
	 * Replaces every SKULL_ITEM with air and returns how many were cleared. Navigation items of
	 * other types stay, and the count is the page size used by addFriendsToInv.
	 */
	private int clearHeadsInInv(final Player player, final Inventory inv) {
		int newSpace = 0;
		for (int i = 0; i < inv.getSize(); i++) {
			if (inv.getItem(i) != null)
				if (inv.getItem(i).getType().equals(Material.SKULL_ITEM)) {
					inv.setItem(i, new ItemStack(Material.AIR));
					++newSpace;
				}
		}

		return newSpace;
	}

	/**
	 * Closing either menu drops its stored state, so the next opening starts on the first page.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onInventoryClose(InventoryCloseEvent e) {
		Player p = (Player) e.getPlayer();
		if (e.getInventory() != null) {
			if (e.getInventory().getTitle() != null) {
				if (e.getInventory().getTitle().equals(ChatColor.translateAlternateColorCodes('&', cfg.getString("Friends.GUI.BlockedInv.Title")))) {
					currentSite.remove(p);
				}
				// The title comparison needs the stored target's name, which is why the map is
				// checked first.
				if (currentlyEditing.containsKey(p)) {
					if (e.getInventory()
							.getTitle()
							.equals(ChatColor.translateAlternateColorCodes(
									'&',
									cfg.getString(
											"Friends.GUI.BlockedEditInv.Title")
											.replace(
													"%player%",
													currentlyEditing.get(p)
															.getName())))) {
						currentlyEditing.remove(p);
						return;
					}
				}
			}
		}
	}

	/**
	 * Closes the current view and schedules the new inventory on the main thread with a one-tick
	 * delay.
	 */
	private void openSnycedInv(final Player p, final Inventory inv) {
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
