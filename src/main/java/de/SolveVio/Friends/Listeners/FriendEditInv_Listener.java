/*
 * Drives the menu for editing one friend. currentlyEditing maps a viewer to the friend whose menu
 * they have open. A click is handled only while that entry exists and the top inventory's title
 * equals the configured title with %friend% filled in. The back, remove and jump items reopen the
 * main menu, end the friendship (at once or through a verification menu), or teleport the viewer
 * to the friend. Remove and jump each have a MySQL-callback path and a direct FriendPlayer path.
 * Closing the matching menu deletes the viewer's entry.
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
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

public class FriendEditInv_Listener implements Listener {
    /**
     * Static and public, so it is shared by all instances and reachable from other classes;
     * entries are keyed by the viewing Player.
     */
    public static HashMap<Player, OfflinePlayer> currentlyEditing = new HashMap<>();
    private Friends plugin;
    private FileManager mgr = new FileManager();
    private FileConfiguration cfg = mgr.getConfiguration(mgr.getFile("", "config.yml"));

    public FriendEditInv_Listener(Friends plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClick(final InventoryClickEvent e) {
        final Player player = (Player) e.getWhoClicked();
        Inventory inventory = player.getOpenInventory().getTopInventory();
        if (inventory == null) return;
        if (inventory.getTitle() == null) return;
        if (!currentlyEditing.containsKey(player)) return;
        // The expected title is rebuilt for each click, e.g. "&eEdit %friend%" with friend Alex
        // becomes "§eEdit Alex". Any other inventory returns before cancelling, so ordinary
        // inventories are left alone.
        if (!inventory.getTitle().equals(ChatColor.translateAlternateColorCodes('&', cfg.getString("Friends.GUI.FriendEditInv.Title").replace("%friend%", currentlyEditing.get(player).getName())))) return;
        // Every click inside this menu is cancelled, so its items cannot be taken or moved.
        e.setCancelled(true);
        if (e.getCurrentItem() == null) return;
        // A click on an item that is not present in the menu, such as one in the player's own
        // inventory, does nothing more.
        if (!inventory.contains(e.getCurrentItem())) return;

        if (e.getCurrentItem().equals(ItemStacks.FRIEND_EDIT_INV_BACKITEM.getItem())) {
            try {
                // Goes through openSnycedInv so the current menu is closed before the main menu
                // opens.
                openSnycedInv(player, InventoryBuilder.MainGUI(player));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }

        if (e.getCurrentItem().equals(ItemStacks.FRIEND_EDIT_INV_REMOVEFRIEND.getItem())) {
            // With RemoveVerification true, a confirmation menu is shown and nothing is removed
            // yet.
            if (cfg.getBoolean("Friends.Options.RemoveVerification")) {
                try {
                    openSnycedInv(player, InventoryBuilder.RemoveVerification(player, currentlyEditing.get(player)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                final OfflinePlayer friend = currentlyEditing.get(player);
                // Guards against the edited entry being the viewer themselves.
                if (friend.equals(player)) {
                    player.sendMessage(plugin.returnString("Messages.Commands.Remove.SendSelf"));
                } else {
                    final FriendPlayer playerData = new FriendPlayer(player);
                    final FriendPlayer friendData = new FriendPlayer(friend);

                    if (MySQL.isConnected()) {
                        // The viewer's friend list is loaded and checked for the friend before
                        // anything is removed.
                        AsyncSQL.getFriends(new AsyncSQL.Callback<LinkedList<OfflinePlayer>>() {
                            @Override
                            public void onSuccess(LinkedList<OfflinePlayer> done) {
                                if (done.contains(friend)) {
                                    remove(playerData, friendData, player, friend);
                                } else {
                                    player.sendMessage(plugin.returnString("Messages.Commands.NoFriends"));
                                }
                            }

                            @Override
                            public void onFailure(Throwable cause) {
                                player.sendMessage("§cError while loading friends!");
                            }
                        }, player);

                    } else {
                        if (playerData.isFriend(friend)) {
                            remove(playerData, friendData, player, friend);
                        } else {
                            player.sendMessage(plugin.returnString("Messages.Commands.NoFriends"));
                        }
                    }
                }
            }
            return;
        }

        if (e.getCurrentItem().equals(ItemStacks.FRIEND_EDIT_INV_JUMPTOFRIEND.getItem())) {
            // An offline friend ends the click before any option lookup.
            if (Bukkit.getPlayer(currentlyEditing.get(player).getName()) == null) {
                player.sendMessage(plugin.returnString("Messages.Commands.PlayerOffline"));
                return;
            } else {
                final FriendPlayer friendData = new FriendPlayer(currentlyEditing.get(player));
                if (MySQL.isConnected()) {
                    AsyncSQL.getOptions(new AsyncSQL.Callback<List<String>>() {
                        @Override
                        public void onSuccess(List<String> done) {
                            // A "disabled_jumping" option on the friend refuses the teleport.
                            // Online state is read again here because it is taken at the moment
                            // the callback runs.
                            if (done.contains("disabled_jumping")) {
                                player.sendMessage(plugin.returnString("Messages.Jump.NotAllowed"));
                            } else if (Bukkit.getPlayer(friendData.getPlayer().getName()) == null) {
                                player.sendMessage(plugin.returnString("Messages.Commands.PlayerOffline"));
                            } else {
                                player.sendMessage(plugin.returnString("Messages.Jump.Jumper").replace("%player%", friendData.getPlayer().getName()));
                                player.teleport(Bukkit.getPlayer(friendData.getPlayer().getName()));
                                player.closeInventory();
                            }
                        }

                        @Override
                        public void onFailure(Throwable cause) {
                            player.sendMessage("§cError while loading options!");
                        }
                    }, currentlyEditing.get(player));

                } else {
                    // This path runs in the same call as the online check above, so it teleports
                    // without checking again.
                    if (friendData.getOptions().contains("disabled_jumping")) {
                        player.sendMessage(plugin.returnString("Messages.Jump.NotAllowed"));
                        return;
                    }
                    player.sendMessage(plugin.returnString("Messages.Jump.Jumper").replace("%player%", currentlyEditing.get(player).getName()));
                    player.teleport(Bukkit.getPlayer(currentlyEditing.get(player).getName()));
                    player.closeInventory();
                }
            }
            return;
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClose(InventoryCloseEvent e) {
        Player player = (Player) e.getPlayer();
        if (e.getInventory() == null) return;
        if (e.getInventory().getTitle() == null) return;
        if (!currentlyEditing.containsKey(player)) return;
        // Only closing the menu that matches this viewer's entry removes it; closing any other
        // inventory keeps it.
        if (e.getInventory().getTitle().equals(ChatColor.translateAlternateColorCodes('&', cfg.getString("Friends.GUI.FriendEditInv.Title").replace("%friend%", currentlyEditing.get(player).getName())))) {
            currentlyEditing.remove(player);
        }
    }

    /**
     * closeInventory fires onInventoryClose first, which drops the viewer's currentlyEditing
     * entry. The new inventory then opens one tick (1L) later through the main-thread scheduler.
     */
    private void openSnycedInv(final Player player, final Inventory inv) {
        player.closeInventory();
        Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {

            @Override
            public void run() {
                player.openInventory(inv);

            }
        }, 1L);
    }

    /**
     * Removes the link on both players' records, confirms to the remover, and tells the removed
     * player only if they are online under that name.
     */
    private void remove(FriendPlayer fp, FriendPlayer fb, Player player, OfflinePlayer toRemove) {
        fp.removeFriend(toRemove, player);
        fb.removeFriend(player, player);
        player.sendMessage(plugin.returnString("Messages.Commands.Remove.Remover").replace("%player%", toRemove.getName()));
        if (Bukkit.getPlayer(toRemove.getName()) != null) Bukkit.getPlayer(toRemove.getName()).sendMessage(plugin.returnString("Messages.Commands.Remove.ToRemove").replace("%player%", player.getName()));
    }
}
