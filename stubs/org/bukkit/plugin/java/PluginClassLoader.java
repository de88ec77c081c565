// Stand-in for the Bukkit server (not the real Bukkit API): loads one plug-in's classes itself, the server's from the parent.
package org.bukkit.plugin.java;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

public final class PluginClassLoader extends URLClassLoader {
	private static final String PARENT_FIRST = "^(java|org\\.bukkit|net\\.minecraft|org\\.yaml|com\\.mysql|org\\.junit)\\..*";
	final Server server;
	final PluginDescriptionFile description;

	public PluginClassLoader(Server server, URL location, ClassLoader parent) throws IOException {
		super(new URL[] { location }, parent);
		this.server = server;
		URL yml = findResource("plugin.yml");
		if (yml == null) throw new FileNotFoundException("no plugin.yml in " + location);
		try (InputStream in = yml.openStream()) {
			description = new PluginDescriptionFile(in);
		}
	}

	public JavaPlugin createPlugin() throws ReflectiveOperationException {
		return Class.forName(description.getMain(), true, this).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
	}

	// Child first, except for the server's and the shared libraries' packages
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		synchronized (getClassLoadingLock(name)) {
			Class<?> type = findLoadedClass(name);
			try {
				// Classes outside the listed packages come from this jar before the parent, and
				// other plug-ins' classes are never looked up. Bukkit's loader asks the parent
				// first and can also find classes in other loaded plug-ins.
				if (type == null && !name.matches(PARENT_FIRST)) type = findClass(name);
			} catch (ClassNotFoundException e) {
				type = null;
			}
			if (type == null) type = getParent().loadClass(name);
			if (resolve) resolveClass(type);
			return type;
		}
	}

	public URL getResource(String name) { return findResource(name) != null ? findResource(name) : super.getResource(name); }
}
