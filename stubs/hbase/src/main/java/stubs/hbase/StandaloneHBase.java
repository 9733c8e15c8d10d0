/*
 * Stand-in for the HBase cluster that 001_db talks to, for tests and local runs: HBase's own
 * standalone mode (ZooKeeper on localhost:2181, master and region server in one JVM, data in a
 * fresh temporary directory) with the AggregateImplementation coprocessor that getSize needs, and
 * each table named in 001_db's hbase.properties created with its family.
 */
package stubs.hbase;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.HColumnDescriptor;
import org.apache.hadoop.hbase.HConstants;
import org.apache.hadoop.hbase.HTableDescriptor;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Admin;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.ConnectionFactory;
import org.apache.hadoop.hbase.coprocessor.AggregateImplementation;
import org.apache.hadoop.hbase.master.HMaster;
import org.apache.hadoop.hbase.master.HMasterCommandLine;
import org.apache.hadoop.util.ToolRunner;

public final class StandaloneHBase {

	private static Thread master;

	/**
	 * Starts the stand-in with the settings file given as the only argument (by default the one
	 * in 001_db) and keeps running until the process is stopped.
	 */
	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "001_db/src/main/resources/hbase.properties")) {
			settings.load(new InputStreamReader(in, "UTF-8"));
		}
		start(settings);
		master.join();
	}

	/**
	 * Starts the stand-in once per JVM with the hbase.properties on the class path.
	 */
	public static synchronized void ensureStarted() throws Exception {
		if (master != null) return;
		Properties settings = new Properties();
		try (InputStream in = StandaloneHBase.class.getClassLoader().getResourceAsStream("hbase.properties")) {
			settings.load(new InputStreamReader(in, "UTF-8"));
		}
		start(settings);
	}

	private static void start(Properties settings) throws Exception {
		final Configuration conf = HBaseConfiguration.create();
		// Each start uses a new temporary directory, so unlike a real cluster nothing survives a
		// restart.
		String dir = Files.createTempDirectory("hbase-standalone").toString();
		conf.set(HConstants.HBASE_DIR, "file://" + dir + "/hbase");
		conf.set(HConstants.ZOOKEEPER_DATA_DIR, dir + "/zookeeper");
		conf.set("hbase.coprocessor.region.classes", AggregateImplementation.class.getName());
		master = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ToolRunner.run(conf, new HMasterCommandLine(HMaster.class), new String[] { "start" });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "hbase-standalone");
		// A daemon thread: after ensureStarted, HBase stops when the JVM's other threads end.
		master.setDaemon(true);
		master.start();
		// Every key db.hbase.X.table names a table; its family is db.hbase.X.table.family, or the
		// cross family for the date index, which has none of its own.
		try (Connection connection = ConnectionFactory.createConnection(conf); Admin admin = connection.getAdmin()) {
			for (String key : settings.stringPropertyNames()) {
				if (!key.matches("db\\.hbase\\.[a-z.]+\\.table")) continue;
				TableName table = TableName.valueOf(settings.getProperty(key).trim());
				String family = settings.getProperty(key + ".family", settings.getProperty("db.hbase.cross.table.family"));
				if (!admin.tableExists(table)) {
					HTableDescriptor descriptor = new HTableDescriptor(table);
					descriptor.addFamily(new HColumnDescriptor(family.trim()));
					admin.createTable(descriptor);
				}
			}
		}
		System.out.println("HBase stand-in ready: ZooKeeper on localhost:2181, data in " + dir);
	}
}
