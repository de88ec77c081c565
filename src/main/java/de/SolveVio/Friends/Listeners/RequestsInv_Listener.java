/*
 * Handles clicks in two chest menus: the paged list of incoming friend requests and the edit menu
 * for one request. Each menu is recognised by comparing the top inventory title with a
 * colour-translated title from config.yml. Clicks are cancelled, then the clicked item is matched
 * against fixed ItemStacks to go back, page through request heads, open the edit menu for a head,
 * or accept, deny or block the edited player. The page number and the edited player are kept per
 * viewer in two static maps that the close handler clears. Requests come from FriendPlayer when
 * MySQL is not connected and through an AsyncSQL callback otherwise, and menu switches go through
 * openSnycedInv.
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

public class RequestsInv_Listener implements Listener {

    private Friends plugin;
    private FileManager mgr = new FileManager();
    /**
     * Loaded once when the listener is constructed; every click and close reads both menu titles
     * and the edit-title template from this configuration.
     */
    private FileConfiguration cfg = mgr.getConfiguration(mgr.getFile("", "config.yml"));
    /**
     * Maps a viewer to the player whose request is shown in the edit menu. The edit-menu branches
     * run only when the viewer has an entry here, and that player's name fills %player% in the
     * expected title.
     */
    public static HashMap<Player, OfflinePlayer> currentlyEditing = new HashMap<>();
    /**
     * Page number per viewer in the requests menu: no entry means the first page, and each Next
     * raises it by one. Public and static, so every instance shares it and other classes can reach
     * it.
     */
    public static HashMap<Player, Integer> currentSite = new HashMap<>();

    public RequestsInv_Listener(Friends friends) {
        plugin = friends;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClick(InventoryClickEvent e) {
        // The cast assumes only players click inventories. Because the top inventory is tested,
        // clicks in the viewer's own lower inventory are also cancelled while the menu is open.
        final Player p = (Player) e.getWhoClicked();
        Inventory inventory = p.getOpenInventory().getTopInventory();
        // Title equality is the only test for the requests menu, after & colour codes are
        // translated; any inventory with that exact title is handled here.
        if (inventory != null && inventory.getTitle() != null && inventory.getTitle().equals(ChatColor.translateAlternateColorCodes('&', cfg.getString("Friends.GUI.RequestsInv.Title")))) {
            // Cancelling stops items from being taken or moved, which keeps the menu read-only.
            e.setCancelled(true);
            // contains compares whole ItemStacks by equality, so an identical item clicked in the
            // lower inventory also passes this check.
            if (e.getCurrentItem() != null && inventory.contains(e.getCurrentItem())) {
                // Back opens the main menu. The close that openSnycedInv fires first drops this
                // viewer's page state.
                if (e.getCurrentItem().equals(ItemStacks.REQUESTS_INV_BACKITEM.getItem())) {
                    try {
                        openSnycedInv(p, InventoryBuilder.MainGUI(p));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return;
                } else if (e.getCurrentItem().equals(ItemStacks.REQUESTS_INV_PREVIOUSPAGE.getItem())) {
                    final Inventory inv = p.getOpenInventory().getTopInventory();
                    // Empty slots are counted before any heads are cleared; empty slots plus heads
                    // give the page size for the previous range.
                    int freeSlots = 0;
                    for (int i = 0; i < inventory.getSize(); i++) {
                        if (inventory.getItem(i) == null) {
                            freeSlots++;
                        }
                    }
                    final AtomicInteger heads = new AtomicInteger(0);
                    // Player heads (SKULL_ITEM) are the request entries; every other item type
                    // counts as a control item and is left in place.
                    for (int j = 0; j < inv.getSize(); j++) {
                        if (inv.getItem(j) != null && inv.getItem(j).getType().equals(Material.SKULL_ITEM)) {
                            heads.set(heads.get() + 1);
                        }
                    }
                    FriendPlayer fp = new FriendPlayer(p);
                    // With no stored page the menu is already on its first page, so control falls
                    // through to the AlreadyOnMainPage message.
                    if (currentSite.containsKey(p)) {
                        final AtomicInteger site = new AtomicInteger(currentSite.get(p));
                        // value is one past the last index of the page to show, and value / site
                        // is the page size. Example: 12 heads and 16 empty slots on page 1 give
                        // value 28, so indices 0 to 27 are shown and the page entry is removed.
                        int value = (heads.get() + freeSlots) * site.get();
                        // Clearing first empties the head slots so addItem refills them from the
                        // first free slot onward.
                        clearHeadsInInv(p, inv);
                        if(!MySQL.isConnected()) {
                            for (int k = value - value / site.get(); k < value; k++) {
                                String name = fp.getRequests().get(k).getName();
                                inv.addItem(ItemStacks.GUI_FRIEND(name));
                            }
                            // When stepping back reaches 0 the entry is removed rather than
                            // stored, keeping "no entry" as the marker for the first page.
                            site.set(site.get() - 1);
                            if (site.get() == 0) {
                                currentSite.remove(p);
                                return;
                            }
                            currentSite.put(p, site.get());
                            return;
                        } else {
                            // The same refill runs on the list delivered to the callback. site is
                            // an AtomicInteger and value a final local, so the callback can still
                            // read and update them after this handler has returned.
                            AsyncSQL.getRequests(new AsyncSQL.Callback<LinkedList<OfflinePlayer>>() {
                                @Override
                                public void onSuccess(LinkedList<OfflinePlayer> done) {
                                    for(int i = value - value / site.get(); i < value; i++){
                                        String name = done.get(i).getName();
                                        inv.addItem(ItemStacks.GUI_FRIEND(name));
                                    }
                                    site.set(site.get() - 1);
                                    if(site.get() == 0){
                                        currentSite.remove(p);
                                    } else{
                                        currentSite.put(p, site.get());
                                    }
                                }
                                @Override
                                public void onFailure(Throwable cause) {
                                    p.sendMessage("§cError while loading requests!");
                                }
                            }, p);
                            return;
                        }
                    }
                    p.sendMessage(plugin.returnString("Messages.GUI.AlreadyOnMainPage"));
                    return;
                } else if (e.getCurrentItem().equals(ItemStacks.REQUESTS_INV_NEXTPAGE.getItem())) {
                    // freeSlots and heads are AtomicIntegers captured by the async callback below,
                    // which reads the counts taken at click time.
                    final AtomicInteger freeSlots = new AtomicInteger(0);
                    for (int i = 0; i < inventory.getSize(); i++) {
                        if (inventory.getItem(i) == null) {
                            freeSlots.set(freeSlots.get() + 1);
                        }
                    }
                    final FriendPlayer fp = new FriendPlayer(p);
                    final Inventory inv = p.getOpenInventory().getTopInventory();
                    final AtomicInteger heads = new AtomicInteger(0);
                    for (int j = 0; j < inv.getSize(); j++) {
                        if (inv.getItem(j) != null && inv.getItem(j).getType().equals(Material.SKULL_ITEM)) {
                            heads.set(heads.get() + 1);
                        }
                    }
                    if(!MySQL.isConnected()) {
                        if (!currentSite.containsKey(p)) {
                            // Leaving the first page needs a full menu (no empty slot) and more
                            // requests than heads on show.
                            if (freeSlots.get() == 0 && fp.getRequests().size() > heads.get()) {
                                // clearHeadsInInv returns how many heads it removed, and that
                                // count becomes the page size.
                                int newSpace = clearHeadsInInv(p, inv);
                                // With value 0, addRequestsToInv reads from index newSpace.
                                // Example: 28 heads and 40 requests clear 28 slots, add entries 28
                                // to 39, and set the page to 1.
                                addRequestsToInv(fp, 0, newSpace, inv);
                                currentSite.put(p, 1);
                                return;
                            }
                        } else {
                            int site = currentSite.get(p);
                            if (freeSlots.get() == 0) {
                                // freeSlots is 0 here, so value is heads times the page number.
                                // Example: 28 heads on page 1 give value 28, so the next page
                                // shows only with more than 56 requests, and addRequestsToInv
                                // starts reading at index 56.
                                int value = (heads.get() + freeSlots.get()) * site;
                                if (fp.getRequests().size() - value > heads.get()) {
                                    int newSpace = clearHeadsInInv(p, inv);
                                    addRequestsToInv(fp, value, newSpace, inv);
                                    site = site + 1;
                                    currentSite.put(p, site);
                                    return;
                                }
                            }
                        }
                    } else{
                        // The callback makes the same decision on the loaded list and sends
                        // NoMorePages itself. The return after this call stops the outer message
                        // from being sent as well.
                        AsyncSQL.getRequests(new AsyncSQL.Callback<LinkedList<OfflinePlayer>>() {
                            @Override
                            public void onSuccess(LinkedList<OfflinePlayer> done) {
                                if (!currentSite.containsKey(p)) {
                                    if (freeSlots.get() == 0 && done.size() > heads.get()) {
                                        int newSpace = clearHeadsInInv(p, inv);
                                        addRequestsToInv(fp, 0, newSpace, inv);
                                        currentSite.put(p, 1);
                                        return;
                                    }
                                } else {
                                    int site = currentSite.get(p);
                                    if (freeSlots.get() == 0) {
                                        int value = (heads.get() + freeSlots.get()) * site;
                                        if (done.size() - value > heads.get()) {
                                            int newSpace = clearHeadsInInv(p, inv);
                                            addRequestsToInv(fp, value, newSpace, inv);
                                            site = site + 1;
                                            currentSite.put(p, site);
                                            return;
                                        }
                                    }
                                }
                                p.sendMessage(plugin.returnString("Messages.GUI.NoMorePages"));
                            }
                            @Override
                            public void onFailure(Throwable cause) {
                                p.sendMessage("§cError while loading requests!");
                            }
                        }, p);
                        return;
                    }
                    // Reached only from the local branch when neither page condition holds.
                    p.sendMessage(plugin.returnString("Messages.GUI.NoMorePages"));
                    return;
                } else if (e.getCurrentItem().hasItemMeta() && e.getCurrentItem().getItemMeta().hasDisplayName() && (e.getCurrentItem().getType().equals(Material.SKULL) || e.getCurrentItem().getType().equals(Material.SKULL_ITEM))) {
                    // Strips the online and offline suffixes from the head name so that the rest
                    // can be looked up as a player name.
                    String friendsName = e.getCurrentItem().getItemMeta().getDisplayName().replace(" §7(§aOnline§7)", "").replace(" §7(§8Offline§7)", "");
                    try {
                        // The stripped name is resolved through Bukkit.getOfflinePlayer, and the
                        // edit menu is built for that player.
                        openSnycedInv(p, InventoryBuilder.RequestsEditInv(p, Bukkit.getOfflinePlayer(friendsName)));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The edit menu replaces the list, so the page state is dropped; the close
                    // fired by openSnycedInv also clears it.
                    if (currentSite.containsKey(p)) {
                        currentSite.remove(p);
                    }
                    return;
                }
            }
        }
        // The edit title is rebuilt from the template with %player% replaced, so the containsKey
        // check must come before the get that supplies the name.
        if (inventory != null && inventory.getTitle() != null && currentlyEditing.containsKey(p) && inventory.getTitle().equals(ChatColor.translateAlternateColorCodes('&', cfg.getString("Friends.GUI.RequestEditInv.Title").replace("%player%", currentlyEditing.get(p).getName())))) {
            e.setCancelled(true);
            if (e.getCurrentItem() != null) {
                if (e.getCurrentItem().equals(ItemStacks.REQUESTSEDIT_INV_ACCEPT.getItem())) {
                    final OfflinePlayer b = currentlyEditing.get(p);
                    // A viewer cannot accept a request from themselves.
                    if (b.equals(p)) {
                        p.sendMessage(plugin.returnString("Messages.Commands.Accept.SendSelf"));
                        return;
                    }
                    final FriendPlayer fp = new FriendPlayer(p);
                    FriendPlayer fb = new FriendPlayer(b);
                    // In the local path, accepting needs b to be in the viewer's request list.
                    if(!MySQL.isConnected()) {
                        if (fp.getRequests().contains(b)) {
                            // Friendship is written on both sides with the pending request removed
                            // in between. An exception from removeRequest is swallowed, so both
                            // friend entries are still added.
                            fp.addFriends(b);
                            try {
                                fp.removeRequest(b, p);
                            } catch (Exception ex) {
                            }
                            fb.addFriends(p);
                            p.sendMessage(plugin.returnString("Messages.Commands.Accept.Accepter").replace("%player%", b.getName()));
                            // b is looked up by name and told about the acceptance only while
                            // online.
                            if (Bukkit.getPlayer(b.getName()) != null) {
                                Bukkit.getPlayer(b.getName()).sendMessage(plugin.returnString("Messages.Commands.Accept.ToAccept").replace("%player%", p.getName()));
                            }
                            return;
                        }
                        p.sendMessage(plugin.returnString("Messages.Commands.Accept.NoRequest"));
                        return;
                    } else {
                        // In the database path the same checks and writes run inside the callback
                        // on the loaded request list.
                        AsyncSQL.getRequests(new AsyncSQL.Callback<LinkedList<OfflinePlayer>>() {
                            @Override
                            public void onSuccess(LinkedList<OfflinePlayer> done) {
                                if (done.contains(b)) {
                                    fp.addFriends(b);
                                    try {
                                        fp.removeRequest(b, p);
                                    } catch (Exception ex) {
                                    }
                                    fb.addFriends(p);
                                    p.sendMessage(plugin.returnString("Messages.Commands.Accept.Accepter").replace("%player%", b.getName()));
                                    if (Bukkit.getPlayer(b.getName()) != null) {
                                        Bukkit.getPlayer(b.getName()).sendMessage(plugin.returnString("Messages.Commands.Accept.ToAccept").replace("%player%", p.getName()));
                                    }
                                    return;
                                }
                                p.sendMessage(plugin.returnString("Messages.Commands.Accept.NoRequest"));
                            }
                            @Override
                            public void onFailure(Throwable cause) {
                                p.sendMessage("§cError while loading requests!");
                            }
                        }, p);
                        return;
                    }
                } else if (e.getCurrentItem().equals(ItemStacks.REQUESTSEDIT_INV_DENY.getItem())) {
                    // Deny removes the request from both players' data and adds no friendship. If
                    // the first removal throws, the second is skipped and the exception is
                    // swallowed.
                    final OfflinePlayer b = currentlyEditing.get(p);
                    if (b.equals(p)) {
                        p.sendMessage(plugin.returnString("Messages.Commands.Deny.SendSelf"));
                        return;
                    }
                    final FriendPlayer fp = new FriendPlayer(p);
                    if(!MySQL.isConnected()) {
                        if (fp.getRequests().contains(b)) {
                            FriendPlayer fb = new FriendPlayer(b);
                            try {
                                fp.removeRequest(b, p);
                                fb.removeRequest(p, p);
                            } catch (Exception ex) {
                            }
                            p.sendMessage(plugin.returnString("Messages.Commands.Deny.Accepter").replace("%player%", b.getName()));
                            if (Bukkit.getPlayer(b.getName()) != null) {
                                Bukkit.getPlayer(b.getName()).sendMessage(plugin.returnString("Messages.Commands.Deny.ToAccept").replace("%player%", p.getName()));
                            }
                            return;
                        }
                        p.sendMessage(plugin.returnString("Messages.Commands.Deny.NoRequest"));
                        return;
                    } else {
                        AsyncSQL.getRequests(new AsyncSQL.Callback<LinkedList<OfflinePlayer>>() {
                            @Override
                            public void onSuccess(LinkedList<OfflinePlayer> done) {
                                if (done.contains(b)) {
                                    FriendPlayer fb = new FriendPlayer(b);
                                    try {
                                        fp.removeRequest(b, p);
                                        fb.removeRequest(p, p);
                                    } catch (Exception ex) {
                                    }
                                    p.sendMessage(plugin.returnString("Messages.Commands.Deny.Accepter").replace("%player%", b.getName()));
                                    if (Bukkit.getPlayer(b.getName()) != null) {
                                        Bukkit.getPlayer(b.getName()).sendMessage(plugin.returnString("Messages.Commands.Deny.ToAccept").replace("%player%", p.getName()));
                                    }
                                    return;
                                }
                                p.sendMessage(plugin.returnString("Messages.Commands.Deny.NoRequest"));
                            }
                            @Override
                            public void onFailure(Throwable cause) {
                                p.sendMessage("§cError while loading requests!");
                            }
                        }, p);
                        return;
                    }
                } else if (e.getCurrentItem().equals(ItemStacks.REQUESTSEDIT_INV_BLOCK.getItem())) {
                    // Block needs no pending request; it only checks whether b is already in the
                    // viewer's blocked list.
                    final OfflinePlayer b = currentlyEditing.get(p);
                    if (b.equals(p)) {
                        p.sendMessage(plugin.returnString("Messages.Commands.Block.SendSelf"));
                        return;
                    }
                    final FriendPlayer fp = new FriendPlayer(p);
                    if(!MySQL.isConnected()) {
                        if (!fp.getBlocked().contains(b)) {
                            fp.blockPlayer(b, p);
                            p.sendMessage(plugin.returnString("Messages.Commands.Block.Blocker").replace("%player%", b.getName()));
                            return;
                        }
                        p.sendMessage(plugin.returnString("Messages.Commands.Block.AlreadyBlocked"));
                        return;
                    } else {
                        // The database path checks the list loaded by AsyncSQL.getBlocked, with
                        // the same outcomes as the local branch.
                        AsyncSQL.getBlocked(new AsyncSQL.Callback<LinkedList<OfflinePlayer>>() {
                            @Override
                            public void onSuccess(LinkedList<OfflinePlayer> done) {
                                if (done.contains(b)) {
                                    p.sendMessage(plugin.returnString("Messages.Commands.Block.AlreadyBlocked"));
                                    return;
                                }
                                fp.blockPlayer(b, p);
                                p.sendMessage(plugin.returnString("Messages.Commands.Block.Blocker").replace("%player%", b.getName()));
                            }
                            @Override
                            public void onFailure(Throwable cause) {
                                p.sendMessage("§cError loading blocked players!");
                            }
                        }, p);
                        return;
                    }
                } else if (e.getCurrentItem().equals(ItemStacks.REQUESTSEDIT_INV_BACK.getItem())) {
                    try {
                        openSnycedInv(p, InventoryBuilder.RequestsInv(p));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return;
                }
            }
        }
    }

    /**
     * Adds up to newSpace heads to inv, reading requests from index value + newSpace onward.
     * Indices past the end of the list are skipped, so a short last page leaves slots empty.
     * Callers pass the number of heads they just cleared as newSpace.
     */
    private void addRequestsToInv(FriendPlayer fp, final int value, final int newSpace, final Inventory inv) {
        if(!MySQL.isConnected()) {
            for (int i = 0; i < newSpace; i++) {
                if (fp.getRequests().size() > (value + newSpace + i)) {
                    String name = fp.getRequests().get(value + newSpace + i).getName();
                    inv.addItem(ItemStacks.GUI_FRIEND(name));
                }
            }
            return;
        } else {
            // In the database path the heads are added when the callback receives the list, after
            // this method has returned; a failed load adds nothing.
            AsyncSQL.getRequests(new AsyncSQL.Callback<LinkedList<OfflinePlayer>>() {
                @Override
                public void onSuccess(LinkedList<OfflinePlayer> done) {
                    for (int i = 0; i < newSpace; i++) {
                        if (done.size() > (value + newSpace + i)) {
                            String name = done.get(value + newSpace + i).getName();
                            inv.addItem(ItemStacks.GUI_FRIEND(name));
                        }
                    }
                }
                @Override
                public void onFailure(Throwable cause) {
                }
            }, fp.getPlayer());
            return;
        }
    }

    /**
     * Replaces every SKULL_ITEM in inv with air and returns how many were removed. Other items
     * stay, so control items keep their slots; the player argument is not read.
     */
    private int clearHeadsInInv(Player player, Inventory inv) {
        int newSpace = 0;
        for (int i = 0; i < inv.getSize(); i++) {
            if (inv.getItem(i) != null && inv.getItem(i).getType().equals(Material.SKULL_ITEM)) {
                inv.setItem(i, new ItemStack(Material.AIR));
                newSpace++;
            }
        }
        return newSpace;
    }

    /**
     * Drops per-viewer state when either menu closes, including the close that openSnycedInv fires
     * before it switches menus.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClose(InventoryCloseEvent e) {
        Player p = (Player) e.getPlayer();
        if (e.getInventory() != null && e.getInventory().getTitle() != null && e.getInventory().getTitle().equals(ChatColor.translateAlternateColorCodes('&', cfg.getString("Friends.GUI.RequestsInv.Title")))) {
            currentSite.remove(p);
        }
        // As in the click handler, the edit title can be rebuilt only while the viewer still has
        // an entry in currentlyEditing.
        if(e.getInventory() != null && e.getInventory().getTitle() != null && currentlyEditing.containsKey(p) && e.getInventory().getTitle().equals(ChatColor.translateAlternateColorCodes('&', cfg.getString("Friends.GUI.RequestEditInv.Title").replace("%player%", currentlyEditing.get(p).getName())))) {
            currentlyEditing.remove(p);
        }
    }

    /**
     * Closes the current menu at once and opens inv one tick later through the scheduler, so the
     * new menu opens after the click event being handled has finished.
     */
    private void openSnycedInv(final Player p, final Inventory inv) {
        p.closeInventory();
        Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
            @Override
            public void run() {
                p.openInventory(inv);
            }
        }, 1L);
    }
}
