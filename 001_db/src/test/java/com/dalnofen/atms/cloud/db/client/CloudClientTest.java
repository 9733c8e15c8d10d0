/*
 * Starts the shared standalone HBase once for the class, then expects a newly built CloudClient to
 * be connected and to see its tables.
 */
package com.dalnofen.atms.cloud.db.client;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.hbase.StandaloneHBase;

public class CloudClientTest {

	@BeforeClass
	public static void startHBase() throws Exception {
		StandaloneHBase.ensureStarted();
	}

	@Test
	public void startsWithPluginsAndTables() throws Exception {
		CloudClient client = new CloudClient();
		assertTrue(client.isConnect());
		assertTrue(client.isTableAvailable());
	}
}
