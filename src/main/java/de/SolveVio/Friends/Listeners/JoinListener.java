/*
 * Runs three steps when a player joins. It refreshes their friend item, warns players holding the
 * Friends.Info permission when UpdateChecker.updateNeeded is set, and announces the join to online
 * friends. With GiveOnJoin on, every stack named like the friend item is removed and a new one is
 * placed in the configured slot, unless the player's world is listed in DisabledWorlds. Each
 * online friend whose options lack "disabled_joinquit" receives the FriendJoin message, with
 * options read through AsyncSQL when MySQL is connected.
 */
package de.SolveVio.Friends.Listeners;

import de.SolveVio.Friends.FileManager;
import de.SolveVio.Friends.Friends;
import de.SolveVio.Friends.SQL.AsyncSQL;
import de.SolveVio.Friends.SQL.MySQL;
import de.SolveVio.Friends.Utilities.FriendPlayer;
import de.SolveVio.Friends.Utilities.ItemStacks;
import de.SolveVio.Friends.Utilities.UpdateChecker;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class JoinListener implements Listener {
    private FileManager mgr = new FileManager();
    private FileConfiguration cfg = mgr.getConfiguration(mgr.getFile("", "config.yml"));
    private Friends plugin;

    public JoinListener(Friends plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onJoin(PlayerJoinEvent e) {
        final Player player = e.getPlayer();

        if (cfg.getBoolean("Friends.FriendItem.GiveOnJoin")) {
            // Old copies are cleared first so the player does not end up holding two friend items.
            for (int i = 0; i < player.getInventory().getContents().length; i++) {
                if (player.getInventory().getContents()[i] != null) {
                    if (player.getInventory().getContents()[i].hasItemMeta()) {
                        if (player.getInventory().getContents()[i].getItemMeta().hasDisplayName()) {
                            if (player.getInventory().getContents()[i].getItemMeta().getDisplayName().equals(ChatColor.translateAlternateColorCodes('&', cfg.getString("Friends.FriendItem.Name")))) {
                                player.getInventory().remove(player.getInventory().getContents()[i]);
                            }
                        }
                    }
                }
            }
            if (!cfg.getStringList("Friends.DisabledWorlds").contains(player.getWorld().getName())) {
                // The slot setting counts from 1, e.g. InventorySlot 1 gives index 0; setItem
                // overwrites whatever is already in that slot.
                player.getInventory().setItem(cfg.getInt("Friends.FriendItem.InventorySlot") - 1, ItemStacks.FRIENDITEM(player));
            }
        }

        if (cfg.getBoolean("Friends.CheckForUpdates") && UpdateChecker.updateNeeded) {
            if (player.hasPermission("Friends.Info")) {
                player.sendMessage(plugin.prefix + " §c§lA new Version of this plugin is available!");
                player.sendMessage(plugin.prefix + " §c§lPlease download the newest version!");
            }
        }

        final FriendPlayer playerData = new FriendPlayer(player);
        // A player with no stored record has no friends to notify, so the join announcement is
        // skipped.
        if (!playerData.playerExists()) {
            return;
        }
        for (OfflinePlayer players : playerData.getFriends()) {
            // Friends are matched to online players by name; offline friends are skipped.
            if (Bukkit.getPlayer(players.getName()) != null) {
                final Player friend = Bukkit.getPlayer(players.getName());
                final FriendPlayer friendData = new FriendPlayer(friend);
                if (MySQL.isConnected()) {
                    AsyncSQL.getOptions(new AsyncSQL.Callback<List<String>>() {
                        @Override
                        public void onSuccess(List<String> done) {
                            if (!done.contains("disabled_joinquit")) {
                                friend.sendMessage(plugin.returnString("Messages.FriendJoin").replace("%player%", player.getName()));
                            }
                        }

                        @Override
                        public void onFailure(Throwable cause) {
                            // The error text goes to the joining player, not to the friend whose
                            // options failed to load.
                            player.sendMessage("§cError while loading options!");
                        }
                    }, friend);

                } else {
                    if (!friendData.getOptions().contains("disabled_joinquit")) {
                        friend.sendMessage(plugin.returnString("Messages.FriendJoin").replace("%player%", player.getName()));
                    }
                }
            }
        }
    }
}
