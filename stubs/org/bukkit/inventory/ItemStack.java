// Stand-in for the Bukkit server (not the real Bukkit API): a stack of items with type, amount, data and meta.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack implements Cloneable {
	private final Material type;
	private int amount;
	/**
	 * The durability is fixed once the stack is built. This stub has no setDurability, unlike
	 * Bukkit's ItemStack.
	 */
	private final short durability;
	private Meta meta = new Meta(null);

	public ItemStack(Material type) { this(type, 1); }
	public ItemStack(Material type, int amount) { this(type, amount, (short) 0); }

	public ItemStack(Material type, int amount, short damage) {
		this.type = type;
		this.amount = amount;
		this.durability = damage;
	}

	public Material getType() { return type; }
	public int getAmount() { return amount; }
	public void setAmount(int amount) { this.amount = amount; }
	public short getDurability() { return durability; }
	// A copy; null only for AIR
	public ItemMeta getItemMeta() { return type == Material.AIR ? null : new Meta(meta); }
	public boolean hasItemMeta() { return !meta.key().equals(Arrays.asList(null, null, null)); }
	public boolean equals(Object o) { return o instanceof ItemStack && key().equals(((ItemStack) o).key()); }
	public int hashCode() { return key().hashCode(); }
	private List<Object> key() { return Arrays.asList(type, amount, durability, meta.key()); }
	public String toString() { return "ItemStack{" + type + " x " + amount + ", data=" + durability + (hasItemMeta() ? ", " + meta.key() : "") + "}"; }

	/**
	 * Any meta is accepted here, null included, and the result is always true. Bukkit returns
	 * false when the meta does not fit the material.
	 */
	public boolean setItemMeta(ItemMeta itemMeta) {
		meta = new Meta(itemMeta);
		return true;
	}

	public ItemStack clone() {
		ItemStack copy = new ItemStack(type, amount, durability);
		copy.meta = new Meta(meta);
		return copy;
	}

	// One meta class for every item, so that a cast to SkullMeta always works
	private static final class Meta implements SkullMeta {
		private String name;
		private List<String> lore;
		private String owner;

		Meta(ItemMeta from) {
			if (from == null) return;
			setDisplayName(from.getDisplayName());
			setLore(from.getLore());
			if (from instanceof SkullMeta) setOwner(((SkullMeta) from).getOwner());
		}

		List<Object> key() { return Arrays.asList(name, lore, owner); }
		public String getDisplayName() { return name; }
		public void setDisplayName(String name) { this.name = name == null || name.isEmpty() ? null : name; }
		public boolean hasDisplayName() { return name != null; }
		public List<String> getLore() { return lore == null ? null : new ArrayList<String>(lore); }
		public void setLore(List<String> lore) { this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<String>(lore); }
		public boolean hasLore() { return lore != null; }
		public String getOwner() { return owner; }
		public boolean hasOwner() { return owner != null; }

		public boolean setOwner(String owner) {
			this.owner = owner == null || owner.isEmpty() ? null : owner;
			return true;
		}
	}
}
