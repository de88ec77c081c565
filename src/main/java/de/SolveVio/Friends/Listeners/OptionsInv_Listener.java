/*
 * Handles clicks in the options screen: when the open top inventory carries the configured options
 * title and holds the clicked item, the click is cancelled and the item is matched against the
 * back button or one of four option buttons. The back button reopens the main GUI, and an option
 * button passes its option key to the clicking player's FriendPlayer.toggleOption. With MySQL
 * connected, the player's option list comes through an AsyncSQL callback; otherwise it is read
 * directly from FriendPlayer.getOptions. The config is read once, when the listener is
 * constructed.
 */
package de.SolveVio.Friends.Listeners;

import de.SolveVio.Friends.FileManager;
import de.SolveVio.Friends.Friends;
import de.SolveVio.Friends.SQL.AsyncSQL;
import de.SolveVio.Friends.SQL.MySQL;
import de.SolveVio.Friends.Utilities.FriendPlayer;
import de.SolveVio.Friends.Utilities.InventoryBuilder;
import de.SolveVio.Friends.Utilities.ItemStacks;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public class OptionsInv_Listener implements Listener {
   private Friends plugin;
   private FileManager mgr = new FileManager();
   /**
    * Loaded once per listener instance and reused for every click.
    */
   private FileConfiguration cfg = this.mgr.getConfiguration(this.mgr.getFile("", "config.yml"));

   public OptionsInv_Listener(Friends plugin) {
      this.plugin = plugin;
   }
   
   @EventHandler(priority = EventPriority.HIGHEST)
   public void onInventoryClick(final InventoryClickEvent e) {
      final Player p = (Player)e.getWhoClicked();
      Inventory inventory = p.getOpenInventory().getTopInventory();
      // contains searches the top inventory for an equal stack, so an identical item clicked in
      // the player's own inventory also passes this check.
      if (inventory != null && inventory.getTitle() != null && e.getCurrentItem() != null && inventory.contains(e.getCurrentItem()) && inventory.getTitle().equals(ChatColor.translateAlternateColorCodes('&', this.cfg.getString("Friends.GUI.OptionsInv.Title")))) {
         // Cancelled before any button matching, so no item in this screen can be moved, whether
         // or not it is a known button.
         e.setCancelled(true);
         final FriendPlayer fp = new FriendPlayer(p);
         if (e.getCurrentItem().equals(ItemStacks.OPTIONSINV_BACKITEM.getItem())) {
            try {
				// Goes through openSnycedInv, so the main GUI opens one tick after this inventory
				// is closed.
				openSnycedInv(p, InventoryBuilder.MainGUI(p));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
            return;
         } else {
        	 // Both branches compare the clicked item with the same four buttons; they differ only
        	 // in where the option list used to rebuild the buttons comes from.
        	 if (MySQL.isConnected()) {
        		 AsyncSQL.getOptions(new AsyncSQL.Callback<List<String>>() {

        			 @Override
        			 public void onSuccess(final List<String> optionList) {
        				 // Each button is rebuilt from the current option list with the same key
        				 // and prefix, and compared by equality. It only matches if the clicked
        				 // stack looks exactly as it would be rendered for the current option
        				 // state.
        				 if (e.getCurrentItem().equals(ItemStacks.OPTIONSBUTTON(optionList, "disabled_messages", "§a", p))) {
            				 fp.toggleOption("disabled_messages", p);
            				 return;
            			 } else if (e.getCurrentItem().equals(ItemStacks.OPTIONSBUTTON(optionList, "disabled_joinquit", "§b", p))) {
            				 fp.toggleOption("disabled_joinquit", p);
            				 return;
            			 } else if (e.getCurrentItem().equals(ItemStacks.OPTIONSBUTTON(optionList, "disabled_jumping", "§c", p))) {
            				 fp.toggleOption("disabled_jumping", p);
            				 return;
            			 } else if (e.getCurrentItem().equals(ItemStacks.OPTIONSBUTTON(optionList, "disabled_requests", "§d", p))) {
            				 fp.toggleOption("disabled_requests", p);
            				 return;
            			 }
        			 } 

        			 @Override
        			 public void onFailure(Throwable cause) {
        				 // A failed option load only produces this message; no option is toggled.
        				 p.sendMessage("§cError while loading options!");
        			 }
        		 }, p);
        	 } else {
        		 // Without MySQL, fp.getOptions() is called again for every comparison until a
        		 // button matches.
        		 if (e.getCurrentItem().equals(ItemStacks.OPTIONSBUTTON(fp.getOptions(), "disabled_messages", "§a", p))) {
        			 fp.toggleOption("disabled_messages", p);
        			 return;
        		 } else if (e.getCurrentItem().equals(ItemStacks.OPTIONSBUTTON(fp.getOptions(), "disabled_joinquit", "§b", p))) {
        			 fp.toggleOption("disabled_joinquit", p);
        			 return;
        		 } else if (e.getCurrentItem().equals(ItemStacks.OPTIONSBUTTON(fp.getOptions(), "disabled_jumping", "§c", p))) {
        			 fp.toggleOption("disabled_jumping", p);
        			 return;
        		 } else if (e.getCurrentItem().equals(ItemStacks.OPTIONSBUTTON(fp.getOptions(), "disabled_requests", "§d", p))) {
        			 fp.toggleOption("disabled_requests", p);
        			 return;
        		 }
        	 }
         }
      }
   }
   
   // Closes the current inventory and opens the new one on the next tick
   private void openSnycedInv(final Player p, final Inventory inv) {
	   // Closing first and opening after a 1-tick delay avoids swapping inventories inside the
	   // current click handling.
	   p.closeInventory();
	   
	   Bukkit.getScheduler().scheduleSyncDelayedTask(this.plugin, new Runnable() {
		   @Override
		   public void run() {
			   p.openInventory(inv);
		   }
	   }, 1L);
   }
}
