package de.SolveVio.Friends.Utilities;

import de.SolveVio.Friends.SQL.AsyncSQL;

import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

class InventoryBuilderClosure3x2 implements AsyncSQL.Callback<Long> {
	final InventoryBuilderClosure3 parent;
	
	InventoryBuilderClosure3x2(InventoryBuilderClosure3 parent, SkullMeta meta, ItemStack stack, Inventory inventory) {
		this.parent = parent;
		this.meta = meta;
		this.stack = stack;
		this.inventory = inventory;
	}

	private final SkullMeta meta;
	private final ItemStack stack;
	private final Inventory inventory;
	@Override
	public void onSuccess(Long done) {
		int[] time = InventoryBuilder.getLastOnline(done);
		if(time != null) {
			meta.setLore(Arrays.asList(ChatColor.translateAlternateColorCodes('&', InventoryBuilder.cfg.getString("Friends.Options.LastOnline.Format").replace("%days%", time[3] + "").replace("%hours%", time[2]+ "").replace("%minutes%", time[1] + "").replace("%seconds%", time[0] + ""))));
		}
		stack.setItemMeta(meta);
		inventory.addItem(stack);
	}
	@Override
	public void onFailure(Throwable cause) {}
}
