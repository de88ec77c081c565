/*
 * Runs the player-only /friends command: the first argument picks help, add, remove, accept, deny,
 * block, unblock, list or jump, and a bare command opens the GUI or prints help. When MySQL
 * reports a connection, each data-backed subcommand checks its conditions through nested AsyncSQL
 * callbacks and returns true at once, so its outcome messages arrive later from those callbacks.
 * Otherwise the same checks run directly against FriendPlayer getters, and the return value
 * reflects success. Changes go through FriendPlayer methods, and every player-facing text is
 * looked up with plugin.returnString. The private helpers format the request notification, the
 * help block and the online-friends list.
 */
package de.SolveVio.Friends.Commands;

import de.SolveVio.Friends.FileManager;
import de.SolveVio.Friends.Friends;
import de.SolveVio.Friends.SQL.AsyncSQL;
import de.SolveVio.Friends.SQL.MySQL;
import de.SolveVio.Friends.Utilities.FriendPlayer;
import de.SolveVio.Friends.Utilities.InventoryBuilder;
import de.SolveVio.Friends.Utilities.ReflectionsManager;

import java.util.LinkedList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class FriendCommands implements CommandExecutor {

	/**
	 * Plugin instance supplying message lookups (returnString) and the chat prefix used by
	 * sendOnlinelist.
	 */
	private Friends plugin;
	/**
	 * The configuration is fetched once, while the instance is constructed; later commands read
	 * the GUI and jumping switches from this same object.
	 */
	private FileManager mgr = new FileManager();
	private FileConfiguration cfg = mgr.getConfiguration(mgr.getFile("", "config.yml"));
	
	public FriendCommands(Friends friends){
		plugin = friends;
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Console and other non-player senders cannot be friends or be teleported, so they only
		// get the NoPlayer message.
		if (sender instanceof Player) {
			final Player p = (Player) sender;
			// The permission gate covers every subcommand, including help and the GUI.
			if (p.hasPermission("Friends.Use")) {
				// A bare command opens the GUI when Friends.GUI.Enable is true, and falls back to
				// the text help otherwise.
				if (args.length == 0) {
					if (cfg.getBoolean("Friends.GUI.Enable")){
						// Any exception while building or opening the GUI is only printed, and the
						// command still reports success.
						try {
							p.openInventory(InventoryBuilder.MainGUI(p));
						} catch (Exception e) {
							e.printStackTrace();
						}
						return true;
					} else{
						sendHelp(p);
						return true;

					}
				} else if (args.length == 1 && args[0].equalsIgnoreCase("help")) {
					// sendHelp always yields Boolean true, which is unboxed into this method's
					// boolean result.
					return sendHelp(p);

				} else if (args.length == 2 && args[0].equalsIgnoreCase("add")) {
					// Requests need an online target because the target is notified immediately
					// and the request code works with a Player, not an OfflinePlayer.
					if (Bukkit.getPlayer(args[1]) == null) {
						p.sendMessage(plugin.returnString("Messages.Commands.PlayerOffline"));
						return false;
					}	
					final Player target = Bukkit.getPlayer(args[1]);
					// Sending a request to yourself is rejected before any lookup.
					if (target.equals(p)) {
						p.sendMessage(plugin.returnString("Messages.Commands.Add.SendSelf"));
						return false;

					} else {
						// Both wrappers are created up front; the synchronous branch uses both,
						// while the async chain only needs targetFriends for the final addRequest.
						final FriendPlayer targetFriends = new FriendPlayer(target);
						final FriendPlayer senderFriends = new FriendPlayer(p);
						
						// Async order: the target's options are checked first, then getBlocked
						// with p for the target, then getBlocked with target for p, then
						// getRequests with target for p, then getFriends with p for the target.
						// Each step runs only if the previous one found nothing.
						if (MySQL.isConnected()){
							AsyncSQL.getOptions(new AsyncSQL.Callback<List<String>>() {
								
								@Override
								public void onSuccess(List<String> done) {
									// A target who turned off requests and a block in either
									// direction both produce the same Blocked message, so the
									// sender cannot tell which case applied.
									if (done.contains("disabled_requests")) {
										p.sendMessage(plugin.returnString("Messages.Commands.Add.Blocked"));
										
									} else	{
										AsyncSQL.getBlocked(new AsyncSQL.Callback<LinkedList<OfflinePlayer>>() {
											
											@Override
											public void onSuccess(LinkedList<OfflinePlayer> done) {
												if (done.contains(target)) {
													p.sendMessage(plugin.returnString("Messages.Commands.Add.Blocked"));
												} else {
													AsyncSQL.getBlocked(new AsyncSQL.Callback<LinkedList<OfflinePlayer>>() {
														
														@Override
														public void onSuccess(LinkedList<OfflinePlayer> done) {
															if (done.contains(p)) {
																p.sendMessage(plugin.returnString("Messages.Commands.Add.Blocked"));

															} else {
																AsyncSQL.getRequests(new AsyncSQL.Callback<LinkedList<OfflinePlayer>>() {
																	
																	@Override
																	public void onSuccess(LinkedList<OfflinePlayer> done) {
																		// An existing pending request from p stops a
																		// duplicate request from being added.
																		if (done.contains(p)) {
																			p.sendMessage(plugin.returnString("Messages.Commands.AlreadyRequested"));

																		} else {
																			AsyncSQL.getFriends(new AsyncSQL.Callback<LinkedList<OfflinePlayer>>() {
																				
																				@Override
																				public void onSuccess(LinkedList<OfflinePlayer> done) {
																					if (done.contains(target)) {
																						p.sendMessage(plugin.returnString("Messages.Commands.AlreadyFriends"));


																					} else {
																						// The request is stored on the target's side only,
																						// which is where accept and deny later look it up.
																						targetFriends.addRequest(p);
																						sendRequestingMessages(new ReflectionsManager(), p, target);
																					}
																					
																				}
																				
																				@Override
																				public void onFailure(Throwable cause) {
																					p.sendMessage("§cError while loading friends!");
																				}
																			}, p);
																		}
																	}
																	
																	@Override
																	public void onFailure(Throwable cause) {
																		p.sendMessage("§cError while loading requests!");
																	}
																}, target);
															}
														}
														
														@Override
														public void onFailure(Throwable cause) {
															p.sendMessage("§cErrorr loading blocked players!");
														}
													}, target);
												}
											}
											
											@Override
											public void onFailure(Throwable cause) {
												p.sendMessage("§cErrorr loading blocked players!");
												
											}
										}, p);
									}
								}
								
								@Override
								public void onFailure(Throwable cause) {
									p.sendMessage("§cError while loading options!");
									
								}
							}, target);
							// True is returned before any callback has run; an early return here
							// does not mean the request was sent.
							return true;

						} else {
							// The synchronous checks run in the same order as the async chain:
							// requests disabled, blocked either way, already requested, already
							// friends.
							if (!targetFriends.getOptions().contains("disabled_requests")) {
								// If this blocked check fails, the nested ifs are skipped and
								// control falls through to the Blocked message below.
								if (!targetFriends.getBlocked().contains(p) && !senderFriends.getBlocked().contains(target)) {
									if (!targetFriends.getRequests().contains(p)) {
										if (!targetFriends.isFriend(p)) {
											targetFriends.addRequest(p);
											sendRequestingMessages(new ReflectionsManager(), p, target);
											return true;

										} else {
											p.sendMessage(plugin.returnString("Messages.Commands.AlreadyFriends"));
											return false;

										}
									} else {
										p.sendMessage(plugin.returnString("Messages.Commands.AlreadyRequested"));
										return false;	
									}
								}

							} else {
								p.sendMessage(plugin.returnString("Messages.Commands.Add.Blocked"));
								return false;
							}
							// Reached only when one of the two players has blocked the other.
							p.sendMessage(plugin.returnString("Messages.Commands.Add.Blocked"));
							return false;
							
						}
						
					}
					
				} else if (args.length == 2 && args[0].equalsIgnoreCase("remove")) {
					// getOfflinePlayer is used so an offline friend can still be removed by name.
					final OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
					if (target.equals(p)) {
						p.sendMessage(plugin.returnString("Messages.Commands.Remove.SendSelf"));
						return false;

					} else {
						final FriendPlayer senderFriends = new FriendPlayer(p);
						final FriendPlayer targetFriends = new FriendPlayer(target);
						
						if (MySQL.isConnected()){
							// The async path loads the target's friend list and looks for p, while
							// the synchronous path asks whether the target is on the sender's
							// list. Either way, both sides are removed.
							AsyncSQL.getFriends(new AsyncSQL.Callback<LinkedList<OfflinePlayer>>() {
								
								@Override
								public void onSuccess(LinkedList<OfflinePlayer> done) {
									if (done.contains(p)) {
										// The friendship is removed from both players' records;
										// the second argument is passed as null at every call site
										// here.
										senderFriends.removeFriend(target, null);
										targetFriends.removeFriend(p, null);
										p.sendMessage(plugin.returnString("Messages.Commands.Remove.Remover").replace("%player%", target.getName()));
										// The removed player is told only if they are online; the
										// name is resolved again with Bukkit.getPlayer instead of
										// reusing target.
										if (Bukkit.getPlayer(args[1]) != null){
											Bukkit.getPlayer(args[1]).sendMessage(plugin.returnString("Messages.Commands.Remove.ToRemove").replace("%player%", p.getName()));
										}
										
									} else {
										p.sendMessage(plugin.returnString("Messages.Commands.NoFriends"));
									}
								}
								
								@Override
								public void onFailure(Throwable cause) {
									p.sendMessage("§cError while loading friends!");
								}
							}, target);
							return true;
							
						} else {
							if (senderFriends.isFriend(target)){
								senderFriends.removeFriend(target, null);
								targetFriends.removeFriend(p, null);
								p.sendMessage(plugin.returnString("Messages.Commands.Remove.Remover").replace("%player%", target.getName()));
								if (Bukkit.getPlayer(args[1]) != null){
									Bukkit.getPlayer(args[1]).sendMessage(plugin.returnString("Messages.Commands.Remove.ToRemove").replace("%player%", p.getName()));
								}
								return true;
							}
							else{
								p.sendMessage(plugin.returnString("Messages.Commands.NoFriends"));
								return false;
							}
						}
						
					}
					
				} else if (args.length == 2 && args[0].equalsIgnoreCase("accept")) {
					final OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
					if (target.equals(p)) {
						p.sendMessage(plugin.returnString("Messages.Commands.Accept.SendSelf"));
						return false;

					} else {
						final FriendPlayer senderFriends = new FriendPlayer(p);
						final FriendPlayer targetFriends = new FriendPlayer(target);
						
						if (MySQL.isConnected()){
							// Accept needs a pending request from the target on the accepting
							// player's own list, which is where add stores it.
							AsyncSQL.getRequests(new AsyncSQL.Callback<LinkedList<OfflinePlayer>>() {
								
								@Override
								public void onSuccess(LinkedList<OfflinePlayer> done) {
									if (done.contains(target)) {
										// The friendship is added to both players, but the request
										// is removed only from the accepting player's list.
										senderFriends.addFriends(target);
										senderFriends.removeRequest(target, null);
										targetFriends.addFriends(p);
										p.sendMessage(plugin.returnString("Messages.Commands.Accept.Accepter").replace("%player%", target.getName()));
										if (Bukkit.getPlayer(args[1]) != null){
											Bukkit.getPlayer(args[1]).sendMessage(plugin.returnString("Messages.Commands.Accept.ToAccept").replace("%player%", p.getName()));
										}
										
									} else {
										p.sendMessage(plugin.returnString("Messages.Commands.Accept.NoRequest"));
									}
								}
								
								@Override
								public void onFailure(Throwable cause) {
									p.sendMessage("§cError loading requests!");
								}
							}, p);
							return true;
							
						} else {
							if (senderFriends.getRequests().contains(target)) {
								senderFriends.addFriends(target);
								senderFriends.removeRequest(target, null);
								targetFriends.addFriends(p);
								p.sendMessage(plugin.returnString("Messages.Commands.Accept.Accepter").replace("%player%", target.getName()));
								if (Bukkit.getPlayer(args[1]) != null){
									Bukkit.getPlayer(args[1]).sendMessage(plugin.returnString("Messages.Commands.Accept.ToAccept").replace("%player%", p.getName()));
								}
								return true;
								
							} else {
								p.sendMessage(plugin.returnString("Messages.Commands.Accept.NoRequest"));
								return false;
							}
						}
						
					}
					
				} else if (args.length == 2 && args[0].equalsIgnoreCase("deny")) {
					final OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
					if (target.equals(p)) {
						p.sendMessage(plugin.returnString("Messages.Commands.Deny.SendSelf"));
						return false;

					} else {
						final FriendPlayer senderFriends = new FriendPlayer(p);
						
						if (MySQL.isConnected()){
							// Deny checks the same request list as accept.
							AsyncSQL.getRequests(new AsyncSQL.Callback<LinkedList<OfflinePlayer>>() {
								
								@Override
								public void onSuccess(LinkedList<OfflinePlayer> done) {
									if (done.contains(target)) {
										// Deny clears the request from the denying player's list
										// and also calls removeRequest on the target's record with
										// p.
										senderFriends.removeRequest(target, null);
										FriendPlayer targetFriends = new FriendPlayer(target);
										targetFriends.removeRequest(p, null);
										// The deny texts sit under Deny.Accepter and Deny.ToAccept
										// keys, mirroring the accept key names.
										p.sendMessage(plugin.returnString("Messages.Commands.Deny.Accepter").replace("%player%", target.getName()));
										if (Bukkit.getPlayer(args[1]) != null){
											Bukkit.getPlayer(args[1]).sendMessage(plugin.returnString("Messages.Commands.Deny.ToAccept").replace("%player%", p.getName()));
										}
										
									} else {
										p.sendMessage(plugin.returnString("Messages.Commands.Deny.NoRequest"));
									}
								}
								
								@Override
								public void onFailure(Throwable cause) {
									p.sendMessage("§cError while loading requests!");
								}
							}, p);
							return true;
						} else {
							if (senderFriends.getRequests().contains(target)) {
								senderFriends.removeRequest(target, null);
								FriendPlayer targetFriends = new FriendPlayer(target);
								targetFriends.removeRequest(p, null);
								p.sendMessage(plugin.returnString("Messages.Commands.Deny.Accepter").replace("%player%", target.getName()));
								if (Bukkit.getPlayer(args[1]) != null){
									Bukkit.getPlayer(args[1]).sendMessage(plugin.returnString("Messages.Commands.Deny.ToAccept").replace("%player%", p.getName()));
								}
								return true;
								
							} else {
								p.sendMessage(plugin.returnString("Messages.Commands.Deny.NoRequest"));
								return false;
							}	
						}
						
					}
					
				} else if (args.length == 2 && args[0].equalsIgnoreCase("block")) {
					final OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
					if (target.equals(p)) {
						p.sendMessage(plugin.returnString("Messages.Commands.Block.SendSelf"));
						return false;

					} else {
						final FriendPlayer senderFriends = new FriendPlayer(p);
						if (MySQL.isConnected()){
							// Only the sender's own blocked list is checked and changed. Existing
							// friendships and pending requests are left as they are.
							AsyncSQL.getBlocked(new AsyncSQL.Callback<LinkedList<OfflinePlayer>>() {
								
								@Override
								public void onSuccess(LinkedList<OfflinePlayer> done) {
									if (done.contains(target)) {
										p.sendMessage(plugin.returnString("Messages.Commands.Block.AlreadyBlocked"));
										
									} else {
										// Blocking works on an OfflinePlayer, so players who are
										// not online can be blocked too.
										senderFriends.blockPlayer(target, null);
										p.sendMessage(plugin.returnString("Messages.Commands.Block.Blocker").replace("%player%", target.getName()));
									}
								}
								
								@Override
								public void onFailure(Throwable cause) {
									p.sendMessage("§cError loading blocked players!");
								}
							}, p);
							return true;
							
						} else {
							if (!senderFriends.getBlocked().contains(target)) {
								senderFriends.blockPlayer(target, null);
								p.sendMessage(plugin.returnString("Messages.Commands.Block.Blocker").replace("%player%", target.getName()));
								return true;

							} else {
								p.sendMessage(plugin.returnString("Messages.Commands.Block.AlreadyBlocked"));
								return false;

							}
							
						}
						
					}
					
				} else if (args.length == 2 && args[0].equalsIgnoreCase("unblock")) {
					final OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
					if (target.equals(p)) {
						p.sendMessage(plugin.returnString("Messages.Commands.Unblock.SendSelf"));
						return false;

					} else {
						final FriendPlayer senderFriends = new FriendPlayer(p);
						if (MySQL.isConnected()){
							// Unblock succeeds only if the target is on the sender's blocked list;
							// otherwise NoBlocked is sent.
							AsyncSQL.getBlocked(new AsyncSQL.Callback<LinkedList<OfflinePlayer>>() {
								
								@Override
								public void onSuccess(LinkedList<OfflinePlayer> done) {
									if (done.contains(target)) {
										senderFriends.unblockPlayer(target, null);
										p.sendMessage(plugin.returnString("Messages.Commands.Unblock.Unblocker").replace("%player%", target.getName()));
										
									} else {
										p.sendMessage(plugin.returnString("Messages.Commands.Unblock.NoBlocked"));
									}		
								}
								
								@Override
								public void onFailure(Throwable cause) {
									p.sendMessage("§cError loading blocked players!");
								}
							}, p);
							return true;
							
						} else {
							if (senderFriends.getBlocked().contains(target)){
								senderFriends.unblockPlayer(target, null);
								p.sendMessage(plugin.returnString("Messages.Commands.Unblock.Unblocker").replace("%player%", target.getName()));
								return true;	
								
							} else {
								p.sendMessage(plugin.returnString("Messages.Commands.Unblock.NoBlocked"));
								return false;
							}
						}
						
					}
					
				} else if (args.length == 1 && args[0].equalsIgnoreCase("list")) {
					final FriendPlayer senderFriends = new FriendPlayer(p);
					// A player with no stored record gets no output at all, yet the command still
					// returns true.
					if (senderFriends.playerExists()){
						if (MySQL.isConnected()){
							// The async result goes straight to sendOnlinelist; this branch falls
							// through to the shared return true.
							AsyncSQL.getFriends(new AsyncSQL.Callback<LinkedList<OfflinePlayer>>() {

								@Override
								public void onSuccess(LinkedList<OfflinePlayer> done) {
									sendOnlinelist(p, done);
								}
								
								@Override
								public void onFailure(Throwable cause) {
									p.sendMessage("§cError while loading friends!");
								}
							}, p);
							
							
						} else {
							sendOnlinelist(p, senderFriends.getFriends());
						}
						
					}
					return true;
					
				} else if (args.length == 2 && args[0].equalsIgnoreCase("jump")) {
					// Jumping is switched off globally by Friends.EnableJumping before any player
					// or friendship check.
					if (cfg.getBoolean("Friends.EnableJumping")) {
						// The target must be online, since teleporting needs a live Player
						// location.
						if (Bukkit.getPlayer(args[1]) != null) {
							final Player target = Bukkit.getPlayer(args[1]);
							final FriendPlayer targetFriends = new FriendPlayer(target);
							if (MySQL.isConnected()){
								// The target's friend list must contain p, and the target's
								// options must not contain disabled_jumping. Only then does p
								// teleport to the target.
								AsyncSQL.getFriends(new AsyncSQL.Callback<LinkedList<OfflinePlayer>>() {

									@Override
									public void onSuccess(LinkedList<OfflinePlayer> done) {
										if (done.contains(p)) {
											AsyncSQL.getOptions(new AsyncSQL.Callback<List<String>>() {

												@Override
												public void onSuccess(List<String> done) {
													if (done.contains("disabled_jumping")) {
														p.sendMessage(plugin.returnString("Messages.Jump.NotAllowed"));
														
													} else {
														p.sendMessage(plugin.returnString("Messages.Jump.Jumper").replace("%player%", target.getName()));
														p.teleport(target);
													}
												}

												@Override
												public void onFailure(Throwable cause) {
													p.sendMessage("§cError while loading options!");
												}
											}, target);

										} else {
											p.sendMessage(plugin.returnString("Messages.Commands.NoFriends"));
										}
									}

									@Override
									public void onFailure(Throwable cause) {
										p.sendMessage("§cError while loading friends!");
									}
								}, target);
								return true;
								
							} else {
								// The synchronous path runs the same two checks on targetFriends:
								// friendship from the target's side first, then the target's
								// disabled_jumping option.
								if (targetFriends.getFriends().contains(p)) {
									if (targetFriends.getOptions().contains("disabled_jumping")) {
										p.sendMessage(plugin.returnString("Messages.Jump.NotAllowed"));
										return false;

									} else {
										p.sendMessage(plugin.returnString("Messages.Jump.Jumper").replace("%player%", target.getName()));
										p.teleport(target);
										return true;
									}
									
								} else {
									p.sendMessage(plugin.returnString("Messages.Commands.NoFriends"));
									return false;
								}
							}
							
						} else {
							p.sendMessage(plugin.returnString("Messages.Commands.PlayerOffline"));
							return false;
						}
						
					} else {
						p.sendMessage(plugin.returnString("Messages.Jump.Disabled"));
						return false;
					}
					
				} else {
					// Unknown subcommands and wrong argument counts end here, for example "add"
					// without a name or "list" with an extra word.
					p.sendMessage(plugin.returnString("Messages.Commands.WrongArguments"));
					return false;
				}
				
			} else {
				// Players without Friends.Use get only the NoPerm message.
				p.sendMessage(plugin.returnString("Messages.Commands.NoPerm"));
				return false;
				
			}
			
		} else {
			sender.sendMessage(plugin.returnString("Messages.Commands.NoPlayer"));
			return false;
		}
		
	}
	
	/**
	 * The requester gets a confirmation, and the target gets the request text, a header, two hover
	 * messages and a footer. The last argument of each hover message is a command built from the
	 * requester's name; for "Alex" these are "/friends accept Alex" and "/friends deny Alex",
	 * which match the accept and deny branches above.
	 */
	private void sendRequestingMessages(ReflectionsManager reflections, Player requester, Player toRequest) {
		requester.sendMessage(plugin.returnString("Messages.Commands.Add.Requester").replace("%player%", toRequest.getName()));
		toRequest.sendMessage(plugin.returnString("Messages.Commands.Add.ToAdd.Message.Add").replace("%player%", requester.getName()));
		toRequest.sendMessage(plugin.returnString("Messages.Commands.Add.ToAdd.Message.Header"));
		
		// Each sendHoverMessage call receives the main text, an alternative text, the hover text
		// and the command, in that order, all but the command taken from config keys.
		reflections.sendHoverMessage(toRequest, plugin.returnString("Messages.Commands.Add.ToAdd.Message.Accept"), 
				plugin.returnString("Messages.Commands.Add.ToAdd.Message.Alternative.Accept"), 
				plugin.returnString("Messages.Commands.Add.ToAdd.Message.Hover.Accept"), "/friends accept " + requester.getName()); 
		reflections.sendHoverMessage(toRequest, plugin.returnString("Messages.Commands.Add.ToAdd.Message.Deny"), 
				plugin.returnString("Messages.Commands.Add.ToAdd.Message.Alternative.Deny"), 
				plugin.returnString("Messages.Commands.Add.ToAdd.Message.Hover.Deny"), "/friends deny " + requester.getName());
		
		toRequest.sendMessage(plugin.returnString("Messages.Commands.Add.ToAdd.Message.Footer"));
		
	}
	
	/**
	 * Sends the header, one line for each of the eight subcommands and the footer, all from
	 * config. It returns true so callers can return it directly.
	 */
	private Boolean sendHelp(Player player) {
		player.sendMessage(plugin.returnString("Messages.Commands.Help.Header"));
		player.sendMessage(plugin.returnString("Messages.Commands.Help.Add"));
		player.sendMessage(plugin.returnString("Messages.Commands.Help.Remove"));
		player.sendMessage(plugin.returnString("Messages.Commands.Help.Accept"));
		player.sendMessage(plugin.returnString("Messages.Commands.Help.Deny"));
		player.sendMessage(plugin.returnString("Messages.Commands.Help.Block"));
		player.sendMessage(plugin.returnString("Messages.Commands.Help.Unblock"));
		player.sendMessage(plugin.returnString("Messages.Commands.Help.List"));
		player.sendMessage(plugin.returnString("Messages.Commands.Help.Jump"));
		player.sendMessage(plugin.returnString("Messages.Commands.Help.Footer"));
		return true;
	}
	
	@SuppressWarnings("deprecation")
	private void sendOnlinelist(Player player, LinkedList<OfflinePlayer> friends) {
		// Offline friends are skipped, so the count and the names cover online friends only.
		String onlineplayers = "";
		int online = 0;
		
		for (OfflinePlayer friend : friends) {
			if (friend.isOnline()) {
				// Every name gets ", " appended, so the list keeps a trailing separator. With
				// friends A (online), B (offline) and C (online), the output is "Online: 2"
				// followed by "A, C, ".
				onlineplayers += friend.getName() + ", ";
				online++;
				
			}
			
		}
		// With no online friends, the count reads 0 and the second line holds only the prefix and
		// a reset code.
		player.sendMessage(plugin.prefix + " §aOnline: §c" + online);
		player.sendMessage(plugin.prefix + " §r" + onlineplayers);
		
	}
	
}
