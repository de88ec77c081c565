/*
 * Handles one player hitting another for the friends system. A hit between friends is cancelled
 * unless config allows friend PvP. A hit on a non-friend, made while holding the item whose
 * display name matches the configured friend item name, is cancelled and turned into a friend
 * request. onDamage picks the case, request runs the refusal checks in a fixed order, and
 * sendRequestingMessages notifies both players. Each decision has two paths: AsyncSQL callbacks
 * when MySQL.isConnected() is true, otherwise direct reads from FriendPlayer objects.
 */
package de.SolveVio.Friends.Listeners;

import de.SolveVio.Friends.FileManager;
import de.SolveVio.Friends.Friends;
import de.SolveVio.Friends.SQL.AsyncSQL;
import de.SolveVio.Friends.SQL.MySQL;
import de.SolveVio.Friends.Utilities.FriendPlayer;
import de.SolveVio.Friends.Utilities.ReflectionsManager;

import java.util.LinkedList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class FriendDamageListener implements Listener {
    /**
     * Used only to look up message texts through returnString.
     */
    private Friends plugin;
    private FileManager mgr = new FileManager();
    /**
     * Loaded once when the listener is constructed and reused for every event, so each hit reads
     * the same configuration object.
     */
    private FileConfiguration cfg = mgr.getConfiguration(mgr.getFile("", "config.yml"));

    public FriendDamageListener(Friends plugin) {
        this.plugin = plugin;
    }

    /**
     * HIGHEST runs after the lower priorities, so a cancellation made here comes after most other
     * handlers have seen the event.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDamage(EntityDamageByEntityEvent e) {
        // Any exception thrown while deciding is caught and dropped, so the event keeps whatever
        // cancelled state it had at that moment.
        try {

            // Both sides must be players; for a projectile hit the damager is the projectile
            // entity, so bow and thrown hits stop here.
            if (!(e.getEntity() instanceof Player)) return;
            if (!(e.getDamager() instanceof Player)) return;
            final Player damaged = (Player) e.getEntity();
            final Player damager = (Player) e.getDamager();
            // Friendship is judged from the attacker's friend list only.
            final FriendPlayer damagerFriends = new FriendPlayer(damager);

            if (MySQL.isConnected()) {

                // The callback is not handed to AsyncSQL; its onSuccess is invoked directly with
                // damagerFriends.getFriends(), so this branch runs inside the event call and can
                // still cancel the hit.
                new AsyncSQL.Callback<LinkedList<OfflinePlayer>>() {
                    @Override
                    public void onSuccess(LinkedList<OfflinePlayer> done) {
                        if (done.contains(damaged)) {
                            // With FriendCanPvP true, hits between friends go through as normal
                            // damage; with it false, every such hit is cancelled.
                            if (!cfg.getBoolean("Friends.Options.FriendCanPvP")) {
                                e.setCancelled(true);
                            }
                        } else {
                            // The hit becomes a request only if the held item's display name
                            // equals the configured name after translating & codes, e.g.
                            // "&aFriends" is compared as "§aFriends".
                            if (damager.getItemInHand() == null) return;
                            if (!damager.getItemInHand().hasItemMeta()) return;
                            if (damager.getItemInHand().getItemMeta().getDisplayName().equals(ChatColor.translateAlternateColorCodes('&', cfg.getString("Friends.FriendItem.Name")))) {
                                // With HitToRequest false, a hit with the friend item is left as
                                // ordinary damage.
                                if (cfg.getBoolean("Friends.Options.HitToRequest")) {
                                    // Cancelled before the request checks run, so the target takes
                                    // no damage even when the request is refused.
                                    e.setCancelled(true);
                                    request(damager, damaged);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable cause) {
                        damager.sendMessage("§cError while loading friends!");
                    }
                }.onSuccess(damagerFriends.getFriends());

            } else {
                // Same decisions as the connected branch, read directly from the attacker's
                // FriendPlayer data.
                if (damagerFriends.getFriends().contains(damaged)) {
                    if (!cfg.getBoolean("Friends.Options.FriendCanPvP")) {
                        e.setCancelled(true);
                    }
                } else {
                    if (damager.getItemInHand() == null) return;
                    if (!damager.getItemInHand().hasItemMeta()) return;
                    if (damager.getItemInHand().getItemMeta().getDisplayName().equals(ChatColor.translateAlternateColorCodes('&', cfg.getString("Friends.FriendItem.Name")))) {
                        if (cfg.getBoolean("Friends.Options.HitToRequest")) {
                            e.setCancelled(true);
                            request(damager, damaged);
                        }
                    }
                }
            }
        } catch (Exception e1) {

        }
    }

    /**
     * Checks run in a fixed order and the first that fails sends its message and ends the request.
     * The order is: the target's options, the requester's block list, the target's block list, the
     * target's pending requests, then the target's friends. In the connected path each lookup
     * starts only inside the previous onSuccess, so a later check never runs before an earlier one
     * passes.
     */
    private void request(final Player requester, final Player toRequest) {
        final FriendPlayer toRequestFriends = new FriendPlayer(toRequest);
        final FriendPlayer requesterFriends = new FriendPlayer(requester);

        if (MySQL.isConnected()) {

            // Options are read for the target; a "disabled_requests" entry refuses every request
            // with the Blocked message.
            AsyncSQL.getOptions(new AsyncSQL.Callback<List<String>>() {
                @Override
                public void onSuccess(List<String> done) {
                    if (done.contains("disabled_requests")) {
                        requester.sendMessage(plugin.returnString("Messages.Commands.Add.Blocked"));
                    } else {
                        // This lookup is for the requester's own block list; finding the target
                        // there means the requester has blocked them.
                        AsyncSQL.getBlocked(new AsyncSQL.Callback<LinkedList<OfflinePlayer>>() {
                            @Override
                            public void onSuccess(LinkedList<OfflinePlayer> done) {
                                if (done.contains(toRequest)) {
                                    requester.sendMessage(plugin.returnString("Messages.Commands.Add.Blocked"));
                                } else {
                                    // The target's block list; finding the requester there refuses
                                    // with the same Blocked message, so the requester cannot tell
                                    // which side blocked.
                                    AsyncSQL.getBlocked(new AsyncSQL.Callback<LinkedList<OfflinePlayer>>() {
                                        @Override
                                        public void onSuccess(LinkedList<OfflinePlayer> done) {
                                            if (done.contains(requester)) {
                                                requester.sendMessage(plugin.returnString("Messages.Commands.Add.Blocked"));
                                            } else {
                                                // A requester already pending with the target gets
                                                // AlreadyRequested, so repeated hits do not add
                                                // duplicate requests.
                                                AsyncSQL.getRequests(new AsyncSQL.Callback<LinkedList<OfflinePlayer>>() {
                                                    @Override
                                                    public void onSuccess(LinkedList<OfflinePlayer> done1) {
                                                        if (done1.contains(requester)) {
                                                            requester.sendMessage(plugin.returnString("Messages.Commands.AlreadyRequested"));
                                                        } else {
                                                            // The target's friend list; an existing friendship
                                                            // ends with AlreadyFriends instead of a new request.
                                                            AsyncSQL.getFriends(new AsyncSQL.Callback<LinkedList<OfflinePlayer>>() {
                                                                @Override
                                                                public void onSuccess(LinkedList<OfflinePlayer> done2) {
                                                                    if (done2.contains(requester)) {
                                                                        requester.sendMessage(plugin.returnString("Messages.Commands.AlreadyFriends"));
                                                                    } else {
                                                                        // Reached only after all five checks pass; the
                                                                        // request is stored on the target's data before
                                                                        // either player is notified.
                                                                        toRequestFriends.addRequest(requester);
                                                                        sendRequestingMessages(new ReflectionsManager(), requester, toRequest);
                                                                    }
                                                                }

                                                                @Override
                                                                public void onFailure(Throwable cause) {
                                                                    requester.sendMessage("§cError while loading friends!");
                                                                }
                                                            }, toRequest);
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(Throwable cause) {
                                                        requester.sendMessage("§cError loading requests!");
                                                    }
                                                }, toRequest);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Throwable cause) {
                                            requester.sendMessage("§cError loading blocked players!");
                                        }
                                    }, toRequest);
                                }
                            }

                            @Override
                            public void onFailure(Throwable cause) {
                                requester.sendMessage("§cError loading blocked players!");
                            }
                        }, requester);
                    }
                }

                @Override
                public void onFailure(Throwable cause) {
                    requester.sendMessage("§cError while loading options!");
                }
            }, toRequest);

        } else {
            // Same order of checks as the connected path, read directly from the FriendPlayer
            // objects.
            if (toRequestFriends.getOptions().contains("disabled_requests")) {
                requester.sendMessage(plugin.returnString("Messages.Commands.Add.Blocked"));
            } else {
                // The two block-list checks are combined here, giving the same single message as
                // the connected path.
                if (toRequestFriends.getBlocked().contains(requester) || requesterFriends.getBlocked().contains(toRequest)) {
                    requester.sendMessage(plugin.returnString("Messages.Commands.Add.Blocked"));
                } else {
                    if (toRequestFriends.getRequests().contains(requester)) {
                        requester.sendMessage(plugin.returnString("Messages.Commands.AlreadyRequested"));
                    } else {
                        if (toRequestFriends.isFriend(requester)) {
                            requester.sendMessage(plugin.returnString("Messages.Commands.AlreadyFriends"));
                        } else {
                            toRequestFriends.addRequest(requester);
                            sendRequestingMessages(new ReflectionsManager(), requester, toRequest);
                        }
                    }
                }
            }
        }
    }

    /**
     * The requester gets a confirmation with %player% set to the target's name. The target gets,
     * in this order, a notice naming the requester, a header, an accept line, a deny line and a
     * footer, so the chat shows them in that sequence.
     */
    private void sendRequestingMessages(ReflectionsManager mgr, Player requester, Player toRequest) {
        requester.sendMessage(plugin.returnString("Messages.Commands.Add.Requester").replace("%player%", toRequest.getName()));
        toRequest.sendMessage(plugin.returnString("Messages.Commands.Add.ToAdd.Message.Add").replace("%player%", requester.getName()));
        toRequest.sendMessage(plugin.returnString("Messages.Commands.Add.ToAdd.Message.Header"));
        // Each line takes three configured texts plus a command built from the requester's name,
        // e.g. a requester named Steve gives "/f accept Steve" here and "/f deny Steve" below.
        mgr.sendHoverMessage(toRequest,
                plugin.returnString("Messages.Commands.Add.ToAdd.Message.Accept"),
                plugin.returnString("Messages.Commands.Add.ToAdd.Message.Alternative.Accept"),
                plugin.returnString("Messages.Commands.Add.ToAdd.Message.Hover.Accept"),
                "/f accept " + requester.getName());
        mgr.sendHoverMessage(toRequest,
                plugin.returnString("Messages.Commands.Add.ToAdd.Message.Deny"),
                plugin.returnString("Messages.Commands.Add.ToAdd.Message.Alternative.Deny"),
                plugin.returnString("Messages.Commands.Add.ToAdd.Message.Hover.Deny"),
                "/f deny " + requester.getName());
        toRequest.sendMessage(plugin.returnString("Messages.Commands.Add.ToAdd.Message.Footer"));
    }
}
