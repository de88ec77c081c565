package de.SolveVio.Friends.Utilities;

import de.SolveVio.Friends.SQL.AsyncSQL;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

class InventoryBuilderClosure3
implements AsyncSQL.Callback<LinkedList<OfflinePlayer>> {
    private final AtomicInteger freeSlots;
    private final Inventory inv;

    InventoryBuilderClosure3(AtomicInteger freeSlots, Inventory inv) {
        this.freeSlots = freeSlots;
        this.inv = inv;
    }

    public void onSuccess(LinkedList<OfflinePlayer> done) {
        if (done.size() <= this.freeSlots.get()) {
            for (OfflinePlayer friend : done) {
                ItemStack IS = new ItemStack(Material.SKULL_ITEM, 1, (short)3);
                SkullMeta SM = (SkullMeta)IS.getItemMeta();
                SM.setOwner(friend.getName());
                if (Bukkit.getPlayer(friend.getName()) == null) {
                    SM.setDisplayName(String.valueOf(friend.getName()) + " §7(§8Offline§7)");
                } else if (Bukkit.getPlayer(friend.getName()) != null) {
                    SM.setDisplayName(String.valueOf(friend.getName()) + " §7(§aOnline§7)");
                }
                if (!Bukkit.getOfflinePlayer(friend.getName()).isOnline()) {
                    AsyncSQL.getLastOnline(new InventoryBuilderClosure3x1(this, SM, IS, this.inv), friend);
                    continue;
                }
                IS.setItemMeta(SM);
                this.inv.addItem(new ItemStack[]{IS});
            }
            return;
        }
        LinkedList<OfflinePlayer> friends = done;
        for (int i = 0; i < this.freeSlots.get(); ++i) {
            ItemStack IS = new ItemStack(Material.SKULL_ITEM, 1, (short)3);
            SkullMeta SM = (SkullMeta)IS.getItemMeta();
            SM.setOwner(friends.get(i).getName());
            if (Bukkit.getPlayer(friends.get(i).getName()) == null) {
                SM.setDisplayName(String.valueOf(friends.get(i).getName()) + " §7(§8Offline§7)");
            } else if (Bukkit.getPlayer(friends.get(i).getName()) != null) {
                SM.setDisplayName(String.valueOf(friends.get(i).getName()) + " §7(§aOnline§7)");
            }
            if (!Bukkit.getOfflinePlayer(friends.get(i).getName()).isOnline()) {
                AsyncSQL.getLastOnline(new InventoryBuilderClosure3x2(this, SM, IS, this.inv), friends.get(i));
                continue;
            }
            IS.setItemMeta(SM);
            this.inv.addItem(new ItemStack[]{IS});
        }
    }

    public void onFailure(Throwable cause) {
    }
}
