package com.dalnofen.atms.cloud.db.utils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/**
 * 插件加载器：通过 META-INF/services 注册查找发布、查询插件<br>
 * loadJARs 之后，插件目录下 jar 中的类与注册对后续查找可见
 */
public final class PluginLoader {

	/**
	 * Loader that plugins are looked up through: this library's own until loadJARs adds the jars
	 * of a plugin directory on top of it.
	 */
	private static ClassLoader loader = PluginLoader.class.getClassLoader();

	private PluginLoader() {
	}

	/**
	 * 加载插件目录下的所有 jar
	 */
	public static void loadJARs(String path) throws IOException {
		File directory = new File(path);
		if (!directory.isDirectory() || !directory.canRead()) {
			throw new IOException("Plugin path is not a readable directory: " + path);
		}
		List<URL> jars = new ArrayList<URL>();
		// The order of listFiles is unspecified, so the order of jars in the loader is too.
		for (File file : directory.listFiles()) {
			if (file.isFile() && file.getName().endsWith(".jar")) {
				jars.add(file.toURI().toURL());
			}
		}
		// The parent is always the library's own loader, not the previous one, so only the jars of
		// the last loaded directory stay visible. Parent-first delegation lets classes of the
		// library win over copies inside the jars.
		loader = new URLClassLoader(jars.toArray(new URL[jars.size()]), PluginLoader.class.getClassLoader());
	}

	/**
	 * 返回 type 的全部已注册实现，没有时返回 null
	 */
	public static <T> List<T> loadPlugins(Class<T> type) {
		List<T> plugins = new ArrayList<T>();
		// Each call builds new provider instances through their no-arg constructors.
		for (T plugin : ServiceLoader.load(type, loader)) {
			plugins.add(plugin);
		}
		// Returns null, not an empty list, so callers must check for null.
		return plugins.isEmpty() ? null : plugins;
	}

	/**
	 * 返回类名为 className 的已注册实现，没有时返回 null
	 */
	public static <T> T loadSpecificPlugin(String className, Class<T> type) {
		for (T plugin : ServiceLoader.load(type, loader)) {
			// Compares the exact binary name, and builds every provider met before the match.
			if (plugin.getClass().getName().equals(className)) {
				return plugin;
			}
		}
		return null;
	}
}
