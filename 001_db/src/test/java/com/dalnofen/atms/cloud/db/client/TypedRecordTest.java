/*
 * Checks the typed CloudClient calls, where a type name such as "gps", "floatingcar" or "alarm"
 * selects the table for put, query, getSize and get. Records are built as objects, and each
 * record's toString is taken as its expected main row key. Alarms are read back straight from
 * their table instead of through a query. Failing batch writes are provoked by pointing a type's
 * table key in the shared Config at a missing table.
 */
package com.dalnofen.atms.cloud.db.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalnofen.atms.cloud.db.core.CloudDB;
import com.dalnofen.atms.cloud.db.data.Publisher;
import com.dalnofen.atms.cloud.db.entity.IdEntity;
import com.dalnofen.atms.cloud.db.entity.RecordAlarm;
import com.dalnofen.atms.cloud.db.entity.RecordEntity;
import com.dalnofen.atms.cloud.db.entity.RecordFloatCar;
import com.dalnofen.atms.cloud.db.entity.RecordGps;
import com.dalnofen.atms.cloud.db.utils.Config;
import com.dalnofen.atms.cloud.db.utils.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.hbase.StandaloneHBase;

/**
 * GPS points, floating-car points and alarms written and found through CloudClient by type.
 */
public class TypedRecordTest {

	private static CloudClient client;

	@BeforeClass
	public static void startHBase() throws Exception {
		StandaloneHBase.ensureStarted();
		client = new CloudClient();
	}

	/**
	 * Only cartype, name, orgId and gpstime vary between points; the time is parsed as
	 * yyyyMMddHHmmss.
	 */
	private static RecordGps gps(String cartype, String name, String org, String time) throws Exception {
		RecordGps record = new RecordGps();
		record.setCartype(cartype);
		record.setName(name);
		record.setOrgId(org);
		record.setIsonline("1");
		record.setTelnumber("13800000000");
		record.setLongitude("116.40");
		record.setLatitude("39.90");
		record.setGpstime(DateUtil.parseDate(time, "yyyyMMddHHmmss"));
		return record;
	}

	private static RecordFloatCar floatCar(String name, String time) throws Exception {
		RecordFloatCar record = new RecordFloatCar();
		record.setName(name);
		record.setOrgId("org1");
		record.setVelocity("30");
		record.setGpstime(DateUtil.parseDate(time, "yyyyMMddHHmmss"));
		return record;
	}

	private static RecordAlarm alarm(String plate, String time) throws Exception {
		RecordAlarm record = new RecordAlarm();
		record.setPlateNum(plate);
		record.setDeviceCode("120000000000000001");
		record.setDirectionCode("1");
		record.setBlackId("b1");
		record.setDatetime(DateUtil.parseDate(time, "yyyyMMddHHmmss"));
		return record;
	}

	private static List<String> ids(String query, String type) {
		List<String> ids = new ArrayList<String>();
		for (IdEntity entity : client.query(query, type).getResults()) {
			ids.add(entity.getId());
		}
		return ids;
	}

	/**
	 * Reads the data column of one alarm row straight from the alarm table, closing the table
	 * handle even if the read fails.
	 */
	private static String alarmData(String rowKey) throws Exception {
		CloudDB db = CloudDB.build();
		HTableInterface table = db.getConnection().getTable(db.getConfig().getString("db.hbase.alarm.table"));
		try {
			byte[] family = Bytes.toBytes(db.getConfig().getString("db.hbase.alarm.table.family"));
			return Bytes.toString(table.get(new Get(Bytes.toBytes(rowKey))).getValue(family, Publisher.COLUMN_DATA));
		} finally {
			table.close();
		}
	}

	@Test
	public void writesAndFindsGpsPoints() throws Exception {
		RecordGps one = gps("001", "京G20001", "org1", "20210201080000");
		String oneKey = one.toString();
		RecordGps two = gps("002", "京G20002", "org1", "20210201090000");
		RecordGps three = gps("002", "京G20003", "org1", "20210201100000");
		String twoKey = two.toString();
		String threeKey = three.toString();
		assertTrue(client.put(one, "gps"));
		// The list form of put writes two points in one call.
		assertTrue(client.put(new ArrayList<RecordGps>(Arrays.asList(two, three)), "gps"));
		String window = "startTime=2021-02-01 00:00:00&endTime=2021-02-01 23:59:59";

		assertEquals(Arrays.asList(oneKey), ids("cartype=001&" + window, "gps"));
		// Within one cartype the later point comes first: three at 10:00 before two at 09:00.
		assertEquals(Arrays.asList(threeKey, twoKey), ids("cartype=002&" + window, "gps"));
		// Without a cartype, the 001 point comes before both 002 points, which keep their
		// newest-first order.
		assertEquals(Arrays.asList(oneKey, threeKey, twoKey), ids(window, "gps"));
		assertEquals(3, client.getSize(window, "gps"));
		assertEquals(2, client.getSize("cartype=002&" + window, "gps"));
		// cartype together with name finds a point without any time window.
		assertEquals(Arrays.asList(twoKey), ids("cartype=002&name=京G20002", "gps"));
		assertTrue(client.get(oneKey, "gps").contains("\"name\":\"京G20001\""));
	}

	@Test
	public void filtersGpsPointsByOrg() throws Exception {
		RecordGps one = gps("001", "京G60001", "org1", "20210601080000");
		RecordGps seven = gps("001", "京G60007", "org7", "20210601090000");
		assertTrue(client.put(one, "gps"));
		assertTrue(client.put(seven, "gps"));
		String window = "cartype=001&startTime=2021-06-01 00:00:00&endTime=2021-06-01 23:59:59";

		assertEquals(Arrays.asList(one.toString()), ids(window + "&orgId=org1", "gps"));
		assertEquals(Arrays.asList(seven.toString()), ids(window + "&orgId=org7", "gps"));
		// An unknown orgId gives an empty result, not an error, and getSize applies the same orgId
		// filter as query.
		assertEquals(0, ids(window + "&orgId=nope", "gps").size());
		assertEquals(1, client.getSize(window + "&orgId=org7", "gps"));
	}

	@Test
	public void writesAndFindsFloatingCarPoints() throws Exception {
		RecordFloatCar one = floatCar("京F30001", "20210301080000");
		RecordFloatCar two = floatCar("京F30002", "20210301090000");
		String oneKey = one.toString();
		assertTrue(client.put(one, "floatingcar"));
		assertTrue(client.put(two, "floatingcar"));
		String window = "startTime=2021-03-01 00:00:00&endTime=2021-03-01 23:59:59";

		// Newest first here too: two at 09:00 precedes one at 08:00.
		assertEquals(Arrays.asList(two.toString(), oneKey), ids(window, "floatingcar"));
		assertEquals(Arrays.asList(oneKey), ids("name=京F30001", "floatingcar"));
		// Empty time fields act as absent, as they do for vehicle passes.
		assertEquals(Arrays.asList(oneKey), ids("name=京F30001&startTime=&endTime=", "floatingcar"));
		assertEquals(2, client.getSize(window, "floatingcar"));
		assertTrue(client.get(oneKey, "floatingcar").contains("\"name\":\"京F30001\""));
	}

	@Test
	public void writesAlarms() throws Exception {
		RecordAlarm one = alarm("京K40001", "20210401080000");
		RecordAlarm two = alarm("京K40002", "20210401090000");
		String twoKey = two.toString();
		assertTrue(client.put(one, "alarm"));
		assertTrue(client.put(new ArrayList<RecordAlarm>(Arrays.asList(two)), "alarm"));

		// The stored alarm JSON keeps fields such as blackId, read from the row under
		// one.toString().
		assertTrue(alarmData(one.toString()).contains("\"blackId\":\"b1\""));
		assertTrue(alarmData(twoKey).contains("\"plateNum\":\"京K40002\""));
	}

	@Test
	public void batchWritesThatFailReturnFalse() throws Exception {
		// The batch put without a type name is expected to refuse GPS records with false.
		assertFalse(client.put(new ArrayList<RecordGps>(Arrays.asList(gps("001", "京G70001", "org1", "20210701080000")))));

		Config config = CloudDB.build().getConfig();
		String[] types = { "gps", "floatingcar", "alarm" };
		RecordEntity[] records = { gps("001", "京G70002", "org1", "20210701080000"), floatCar("京F70001", "20210701080000"),
				alarm("京K70001", "20210701080000") };
		for (int i = 0; i < types.length; i++) {
			// For example "db.hbase.gps.table"; the finally block puts the real name back so the
			// other tests still find the table.
			String key = "db.hbase." + types[i] + ".table";
			Object table = config.getProperty(key);
			config.setProperty(key, "no_such_table");
			try {
				assertFalse(types[i], client.put(new ArrayList<RecordEntity>(Arrays.asList(records[i])), types[i]));
			} finally {
				config.setProperty(key, table);
			}
		}
	}

	@Test
	public void typedWritesLeaveTheSharedConnectionOpen() throws Exception {
		// One write of each type, after which isConnect must still be true.
		assertTrue(client.put(gps("001", "京G50001", "org1", "20210501080000"), "gps"));
		assertTrue(client.put(floatCar("京F50001", "20210501080000"), "floatingcar"));
		assertTrue(client.put(alarm("京K50001", "20210501080000"), "alarm"));
		assertTrue(client.isConnect());
	}
}
