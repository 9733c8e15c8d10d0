/*
 * Checks that PluginLoader sees a ServiceLoader registration only after loadJARs has added the
 * plugin directory. A one-line Runnable is compiled at run time and packed with its
 * META-INF/services entry into task.jar. It must be missing before loading and the only Runnable
 * plugin after.
 */
package com.dalnofen.atms.cloud.db.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PluginLoaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void findsPluginsRegisteredInJarsOfThePluginPath() throws Exception {
		File source = folder.newFile("JarOnlyTask.java");
		Files.write(source.toPath(), "public class JarOnlyTask implements Runnable { public void run() {} }".getBytes("UTF-8"));
		// The system compiler is present only on a full JDK. run returns 0 on success and, with no
		// -d option, writes JarOnlyTask.class next to its source in the temporary root.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()));
		File plugins = folder.newFolder("plugins");
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(plugins, "task.jar")))) {
			jar.putNextEntry(new JarEntry("JarOnlyTask.class"));
			jar.write(Files.readAllBytes(new File(folder.getRoot(), "JarOnlyTask.class").toPath()));
			jar.putNextEntry(new JarEntry("META-INF/services/java.lang.Runnable"));
			jar.write("JarOnlyTask\n".getBytes("UTF-8"));
		}
		// Before loadJARs the static loader is PluginLoader's own, so nothing registers a Runnable
		// and loadPlugins returns null rather than an empty list.
		assertNull(PluginLoader.loadPlugins(Runnable.class));

		PluginLoader.loadJARs(plugins.getPath());
		List<Runnable> tasks = PluginLoader.loadPlugins(Runnable.class);
		assertEquals(1, tasks.size());
		assertEquals("JarOnlyTask", tasks.get(0).getClass().getName());
		assertNotNull(PluginLoader.loadSpecificPlugin("JarOnlyTask", Runnable.class));
		assertNull(PluginLoader.loadSpecificPlugin("NoSuchTask", Runnable.class));
	}

	@Test
	public void rejectsAPathThatIsNoDirectory() throws Exception {
		try {
			// loadJARs throws before it replaces the static loader, so this failure leaves the
			// loader as it was.
			PluginLoader.loadJARs(folder.newFile("not-a-directory").getPath());
			fail("a file is no plugin path");
		} catch (IOException expected) {
		}
	}
}
