/*
 * Builds the item stacks for the plugin's inventories and the friend item. Each constant holds a
 * material, a data value and a display name, and getItem makes a fresh lore-less stack of them.
 * The static factories build stacks whose data changes per call, such as counts, online state or a
 * skull owner. All stacks go through item, and heads also through head. The listeners find buttons
 * by comparing clicked items with these stacks, so changing a name or material here changes what a
 * click matches.
 */
package de.SolveVio.Friends.Utilities;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public enum ItemStacks {

	/**
	 * The second argument is the damage value, which for panes, wool and dye selects the colour
	 * variant.
	 */
	PLACEHOLDER_MAIN(Material.STAINED_GLASS_PANE, 7, " "),
	NEXT_PAGE(Material.ARROW, 0, "§aNext page"),
	PREVIOUS_PAGE(Material.ARROW, 0, "§aPrevious page"),
	OPTIONS_ITEM(Material.REDSTONE_COMPARATOR, 0, "§3Options"),

	REQUESTS_INV_PLACEHOLDER(Material.STAINED_GLASS_PANE, 7, " "),
	REQUESTS_INV_BACKITEM(Material.BOOK, 0, "§7Back"),
	REQUESTS_INV_NEXTPAGE(Material.ARROW, 0, "§aNext page"),
	REQUESTS_INV_PREVIOUSPAGE(Material.ARROW, 0, "§aPrevious page"),
	REQUESTSEDIT_INV_PLACEHOLDER(Material.STAINED_GLASS_PANE, 7, " "),
	REQUESTSEDIT_INV_BACK(Material.BOOK, 0, "§7Back"),
	REQUESTSEDIT_INV_ACCEPT(Material.WOOL, 5, "§aAccept request"),
	REQUESTSEDIT_INV_DENY(Material.WOOL, 14, "§cDeny request"),
	REQUESTSEDIT_INV_BLOCK(Material.BARRIER, 0, "§cBlock player"),

	BLOCKEDINV_PLACEHOLDER(Material.STAINED_GLASS_PANE, 7, " "),
	BLOCKEDINV_BACK(Material.BOOK, 0, "§7Back"),
	BLOCKEDINV_NEXTPAGE(Material.ARROW, 0, "§aNext page"),
	BLOCKEDINV_PREVIOUSPAGE(Material.ARROW, 0, "§aPrevious page"),
	BLOCKED_EDIT_INV_PLACEHOLDER(Material.STAINED_GLASS_PANE, 7, " "),
	BLOCKED_EDIT_INV_BACKITEM(Material.BOOK, 0, "§7Back"),
	BLOCKED_EDIT_INV_UNBLOCK(Material.WOOL, 5, "§aUnblock player"),

	FRIEND_EDIT_INV_PLACEHOLDER(Material.STAINED_GLASS_PANE, 7, " "),
	FRIEND_EDIT_INV_BACKITEM(Material.BOOK, 0, "§7Back"),
	FRIEND_EDIT_INV_REMOVEFRIEND(Material.BARRIER, 0, "§cRemove friend"),
	FRIEND_EDIT_INV_JUMPTOFRIEND(Material.ENDER_PEARL, 0, "§aJump to friend"),
	REMOVEVERIFICATION_CONFIRM(Material.WOOL, 5, "§aConfirm removing"),
	REMOVEVERIFICATION_CANCEL(Material.WOOL, 14, "§cCancel"),

	OPTIONSINV_PLACEHOLDER(Material.STAINED_GLASS_PANE, 7, " "),
	OPTIONSINV_BACKITEM(Material.BOOK, 0, "§7Back"),
	OPTIONSINV_OPTION_REQUESTS(Material.PAPER, 0, "§3Friend requests"),
	OPTIONSINV_OPTION_MESSAGES(Material.SIGN, 0, "§3Friend messages"),
	OPTIONSINV_OPTION_JOINQUIT(Material.EMERALD, 0, "§3Join and quit messages"),
	OPTIONSINV_OPTION_JUMPING(Material.ENDER_PEARL, 0, "§3Jumping to you");

	private Material material;
	private int data;
	private String name;

	ItemStacks(Material material, int data, String name) {
		this.material = material;
		this.data = data;
		this.name = name;
	}

	public ItemStack getItem() {
		// A new stack on each call, so callers may change the result.
		return item(material, data, name, null);
	}

	public static ItemStack FRIENDITEM(Player player) {
		// The display name is the configured Friends.FriendItem.Name with '&' codes translated,
		// and the owner is the given player; ItemListener compares against this stack.
		return head(player.getName(), ChatColor.translateAlternateColorCodes('&', InventoryBuilder.cfg.getString("Friends.FriendItem.Name")), null);
	}

	// A player's head named after the player, with the last-online time while the player is offline
	public static ItemStack GUI_FRIEND(String name) {
		// An online player gets the online suffix and no lore. MainGUI_Listener strips these exact
		// suffixes to get the name back.
		if(Bukkit.getPlayer(name) != null) {
			return head(name, name + " §7(§aOnline§7)", null);
		}
		// The array is read as seconds, minutes, hours and days at indices 0 to 3, which fill the
		// placeholders of the configured format.
		int[] time = InventoryBuilder.getLastOnline(new FriendPlayer(Bukkit.getOfflinePlayer(name)).getLastOnline());
		return head(name, name + " §7(§8Offline§7)", Arrays.asList(ChatColor.translateAlternateColorCodes('&', InventoryBuilder.cfg.getString("Friends.Options.LastOnline.Format")
				.replace("%days%", time[3] + "").replace("%hours%", time[2] + "").replace("%minutes%", time[1] + "").replace("%seconds%", time[0] + ""))));
	}

	public static ItemStack REQUESTS_ITEM(int requests) {
		// The lore holds the count, so click matching compares type and display name only.
		return item(Material.PAPER, 0, "§3Friend requests", Arrays.asList("§7Requests: §3" + requests));
	}

	public static ItemStack BLOCKED_ITEM(int blocked) {
		return item(Material.BARRIER, 0, "§cBlocked players", Arrays.asList("§7Blocked: §c" + blocked));
	}

	// The on/off button of one option; the colour keeps the buttons of the options inventory apart
	public static ItemStack OPTIONSBUTTON(List<String> options, String option, String colour, Player player) {
		// An option found in the list counts as switched off, so the button reads Disabled;
		// otherwise it reads Enabled.
		if(options.contains(option)) {
			return item(Material.INK_SACK, 8, colour + "Disabled", Arrays.asList("§7Click to enable"));
		}
		return item(Material.INK_SACK, 10, colour + "Enabled", Arrays.asList("§7Click to disable"));
	}

	private static ItemStack head(String owner, String name, List<String> lore) {
		// Built like any other item, then the skull owner is set, so the head shows that player.
		ItemStack item = item(Material.SKULL_ITEM, 3, name, lore);
		SkullMeta meta = (SkullMeta) item.getItemMeta();
		meta.setOwner(owner);
		item.setItemMeta(meta);
		return item;
	}

	private static ItemStack item(Material material, int data, String name, List<String> lore) {
		// The amount is always 1, and data is cast to short for the ItemStack constructor.
		ItemStack item = new ItemStack(material, 1, (short) data);
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(name);
		// A null lore leaves the item without lore.
		meta.setLore(lore);
		item.setItemMeta(meta);
		return item;
	}
}
