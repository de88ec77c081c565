/*
 * Wraps each SQL_Manager read and write in a two-step Bukkit schedule: a worker-thread task runs
 * the blocking query, then a main-thread task passes the result to the caller's Callback. Every
 * static method reads the shared plugin field, which only the constructor fills, so an AsyncSQL
 * must be built before any of them is called. Callers get no return value and see the result only
 * inside onSuccess, which runs no earlier than the next server tick after the query ends. Read
 * methods deliver lists or a timestamp, while the update and set methods deliver the Boolean that
 * SQL_Manager returns.
 */
package de.SolveVio.Friends.SQL;

import de.SolveVio.Friends.Friends;

import java.util.LinkedList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

/**
 * Runs the SQL_Manager queries off the main thread and hands each result
 * back to its callback on the main server thread.
 */
public class AsyncSQL {

    /**
     * Static and shared by every method for scheduling; it stays null until the constructor runs,
     * and a later construction replaces it for all callers.
     */
    static Friends plugin;

    /**
     * The instance holds no state of its own; constructing it only sets the static plugin
     * reference used by the scheduler calls.
     */
    public AsyncSQL(Friends friends) {
        plugin = friends;
    }

    /**
     * Receives a query result; both methods must be implemented because the interface declares no
     * defaults.
     */
    public interface Callback<T> {
        void onSuccess(T value);

        void onFailure(Throwable throwable);
    }

    /**
     * Loads the friend list of p; the list reaches callback.onSuccess on the main thread, so the
     * callback may use Bukkit state directly.
     */
    public static void getFriends(final Callback<LinkedList<OfflinePlayer>> callback, OfflinePlayer p) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin.getInstance(), new Runnable() {
            @Override
            public void run() {
                // Runs on an async scheduler thread, so the main thread is not held while the
                // database answers.
                LinkedList<OfflinePlayer> value = SQL_Manager.getFriends(p);
                // Hops back to the main thread; the inner Runnable can capture value because it is
                // effectively final.
                Bukkit.getScheduler().runTask(plugin.getInstance(), new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread, at the earliest on the tick after the query
                        // completed.
                        callback.onSuccess(value);
                    }
                });
            }
        });
    }

    /**
     * Same two-step pattern as getFriends, here for the pending requests of p.
     */
    public static void getRequests(final Callback<LinkedList<OfflinePlayer>> callback, OfflinePlayer p) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin.getInstance(), new Runnable() {
            @Override
            public void run() {
                LinkedList<OfflinePlayer> value = SQL_Manager.getRequests(p);
                Bukkit.getScheduler().runTask(plugin.getInstance(), new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(value);
                    }
                });
            }
        });
    }

    /**
     * Same two-step pattern, here for the players listed as blocked for p.
     */
    public static void getBlocked(final Callback<LinkedList<OfflinePlayer>> callback, OfflinePlayer p) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin.getInstance(), new Runnable() {
            @Override
            public void run() {
                LinkedList<OfflinePlayer> value = SQL_Manager.getBlocked(p);
                Bukkit.getScheduler().runTask(plugin.getInstance(), new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(value);
                    }
                });
            }
        });
    }

    /**
     * Reads the stored last-online value of p as a primitive long.
     */
    public static void getLastOnline(final Callback<Long> callback, OfflinePlayer p) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin.getInstance(), new Runnable() {
            @Override
            public void run() {
                long value = SQL_Manager.getLastOnline(p);
                Bukkit.getScheduler().runTask(plugin.getInstance(), new Runnable() {
                    @Override
                    public void run() {
                        // The long is autoboxed to Long here to match Callback<Long>.
                        callback.onSuccess(value);
                    }
                });
            }
        });
    }

    /**
     * Reads the option strings of p and delivers them as a List.
     */
    public static void getOptions(final Callback<List<String>> callback, OfflinePlayer p) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin.getInstance(), new Runnable() {
            @Override
            public void run() {
                List<String> value = SQL_Manager.getOptions(p);
                Bukkit.getScheduler().runTask(plugin.getInstance(), new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(value);
                    }
                });
            }
        });
    }

    /**
     * The parameter order differs from the SQL_Manager call: last comes before p here but after it
     * below.
     */
    public static void setLastOnline(final Callback<Boolean> callback, Long last, OfflinePlayer p) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin.getInstance(), new Runnable() {
            @Override
            public void run() {
                Boolean value = SQL_Manager.setLastOnline(p, last);
                Bukkit.getScheduler().runTask(plugin.getInstance(), new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(value);
                    }
                });
            }
        });
    }

    /**
     * Forwards p, toAdd and the add flag to SQL_Manager.updateFriend and delivers its Boolean
     * result on the main thread.
     */
    public static void updateFriends(final Callback<Boolean> callback, OfflinePlayer p, OfflinePlayer toAdd, Boolean add) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin.getInstance(), new Runnable() {
            @Override
            public void run() {
                Boolean value = SQL_Manager.updateFriend(p, toAdd, add);
                Bukkit.getScheduler().runTask(plugin.getInstance(), new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(value);
                    }
                });
            }
        });
    }

    /**
     * Same forwarding as updateFriends, but to SQL_Manager.updateRequests.
     */
    public static void updateRequests(final Callback<Boolean> callback, OfflinePlayer p, OfflinePlayer toAdd, Boolean add) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin.getInstance(), new Runnable() {
            @Override
            public void run() {
                Boolean value = SQL_Manager.updateRequests(p, toAdd, add);
                Bukkit.getScheduler().runTask(plugin.getInstance(), new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(value);
                    }
                });
            }
        });
    }

    /**
     * Same forwarding as updateFriends, but to SQL_Manager.updateBlocked.
     */
    public static void updateBlocked(final Callback<Boolean> callback, OfflinePlayer p, OfflinePlayer toAdd, Boolean add) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin.getInstance(), new Runnable() {
            @Override
            public void run() {
                Boolean value = SQL_Manager.updateBlocked(p, toAdd, add);
                Bukkit.getScheduler().runTask(plugin.getInstance(), new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(value);
                    }
                });
            }
        });
    }

    /**
     * Writes the option list for p and delivers the Boolean result from SQL_Manager.setOptions on
     * the main thread.
     */
    public static void setOptions(final Callback<Boolean> callback, OfflinePlayer p, List<String> options) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin.getInstance(), new Runnable() {
            @Override
            public void run() {
                Boolean value = SQL_Manager.setOptions(p, options);
                Bukkit.getScheduler().runTask(plugin.getInstance(), new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(value);
                    }
                });
            }
        });
    }
}
