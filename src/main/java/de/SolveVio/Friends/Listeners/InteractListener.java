/*
 * Opens the main friends menu when a player right-clicks, in the air or on a block, while holding
 * the friend item. An item counts when its display name matches the configured friend item name,
 * or when it equals what ItemStacks.FRIENDITEM builds for that player. Nothing happens when
 * Friends.GUI.Enable is false, and any exception is printed rather than passed on.
 */
package de.SolveVio.Friends.Listeners;

import de.SolveVio.Friends.FileManager;
import de.SolveVio.Friends.Utilities.InventoryBuilder;
import de.SolveVio.Friends.Utilities.ItemStacks;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

public class InteractListener implements Listener {
    private FileManager mgr = new FileManager();
    private FileConfiguration cfg = mgr.getConfiguration(mgr.getFile("", "config.yml"));

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInteract(PlayerInteractEvent e) {
        Player player = e.getPlayer();
        try {
            if (!cfg.getBoolean("Friends.GUI.Enable")) return;
            if (e.getItem() == null) return;
            // Left clicks and physical actions such as pressure plates are ignored.
            if (e.getAction() != Action.RIGHT_CLICK_AIR && e.getAction() != Action.RIGHT_CLICK_BLOCK) return;
            if (!e.getItem().hasItemMeta()) return;
            if (!e.getItem().getItemMeta().hasDisplayName()) return;
            if (e.getItem().getItemMeta().getDisplayName().equals(ChatColor.translateAlternateColorCodes('&', cfg.getString("Friends.FriendItem.Name"))) || e.getItem().equals(ItemStacks.FRIENDITEM(e.getPlayer()))) {
                player.openInventory(InventoryBuilder.MainGUI(player));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
