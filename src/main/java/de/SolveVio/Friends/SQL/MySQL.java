/*
 * Holds the single static JDBC connection shared by the SQL classes. The public fields are set
 * from outside before perform opens the connection and creates both tables. A null connection
 * means unconnected, and FriendPlayer then falls back to file storage.
 */
package de.SolveVio.Friends.SQL;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.bukkit.Bukkit;

public class MySQL {

	public static String host;
	public static String port;
	public static String database;
	public static String username;
	public static String passwort;
	private static Connection con;

	// Connects with the data of MySQL.yml and creates the tables; stays unconnected while MySQL.yml holds its defaults
	public static void perform() {
		if(host == null || host.equals("yourHost")) {
			return;
		}
		try {
			// The 5000 ms connect timeout bounds how long an unreachable server blocks the caller.
			con = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + database + "?connectTimeout=5000", username, passwort);
			Statement st = con.createStatement();
			// Each stored list entry becomes one (UUID, Kind, Value) row, and the auto-increment
			// ID keeps insertion order for reads.
			st.executeUpdate("CREATE TABLE IF NOT EXISTS FriendsData (ID INT AUTO_INCREMENT PRIMARY KEY, UUID VARCHAR(36), Kind VARCHAR(16), Value VARCHAR(64))");
			st.executeUpdate("CREATE TABLE IF NOT EXISTS FriendsLastOnline (UUID VARCHAR(36) PRIMARY KEY, LastOnline BIGINT)");
			st.close();
			Bukkit.getConsoleSender().sendMessage("§aConnected to MySQL!");
		} catch (SQLException e) {
			// Reset so that a connection opened before a failing table statement is not reported
			// as connected.
			con = null;
			Bukkit.getConsoleSender().sendMessage("§cCould not connect to MySQL: " + e.getMessage());
		}
	}

	public static boolean isConnected() {
		return con != null;
	}

	public static void disconnect() {
		try {
			con.close();
			Bukkit.getConsoleSender().sendMessage("§cDisconnected from MySQL!");
		} catch (SQLException e) {}
		// Set to null even when close fails, so isConnected turns false afterwards.
		con = null;
	}

	/**
	 * Package-private, so only the classes of this package get the raw connection.
	 */
	static Connection getConnection() {
		return con;
	}
}
