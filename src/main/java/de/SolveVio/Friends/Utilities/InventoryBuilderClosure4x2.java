package de.SolveVio.Friends.Utilities;

import de.SolveVio.Friends.SQL.AsyncSQL;

import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

class InventoryBuilderClosure4x2
implements AsyncSQL.Callback<Long> {
    final InventoryBuilderClosure4 outer;
    private final SkullMeta SM;
    private final ItemStack IS;
    private final Inventory inv;

    InventoryBuilderClosure4x2(InventoryBuilderClosure4 outer, SkullMeta SM, ItemStack IS, Inventory inv) {
        this.outer = outer;
        this.SM = SM;
        this.IS = IS;
        this.inv = inv;
    }

    public void onSuccess(Long done) {
        int[] time = InventoryBuilder.getLastOnline(done);
        if (time != null) {
            this.SM.setLore(Arrays.asList(ChatColor.translateAlternateColorCodes('&', InventoryBuilder.cfg.getString("Friends.Options.LastOnline.Format").replace("%days%", new StringBuilder().append(time[3]).toString()).replace("%hours%", new StringBuilder(String.valueOf(time[2])).toString()).replace("%minutes%", new StringBuilder().append(time[1]).toString()).replace("%seconds%", new StringBuilder().append(time[0]).toString()))));
        }
        this.IS.setItemMeta(this.SM);
        this.inv.addItem(new ItemStack[]{this.IS});
    }

    public void onFailure(Throwable cause) {
    }
}
