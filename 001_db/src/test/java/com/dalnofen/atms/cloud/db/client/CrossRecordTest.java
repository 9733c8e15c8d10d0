/*
 * Drives vehicle-pass records through a live standalone HBase: Vehicle XML goes in through
 * CloudClient and rootInfo XML through XXCloudClient. Rows then come back by main key, by plate or
 * time-window query, by count, page by page and by delete. One client is built after the database
 * starts and serves every test. key() rebuilds the main key RecordCross.toString is expected to
 * produce, with direction 1, speed 60 and plate type 02 fixed as in vehicle().
 */
package com.dalnofen.atms.cloud.db.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalnofen.atms.cloud.db.core.CloudDB;
import com.dalnofen.atms.cloud.db.data.Publisher;
import com.dalnofen.atms.cloud.db.entity.CloudVehicle;
import com.dalnofen.atms.cloud.db.entity.IdEntity;
import com.dalnofen.atms.cloud.db.search.SearchQuery;
import com.dalnofen.atms.cloud.db.utils.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.hbase.StandaloneHBase;

/**
 * Pass records through CloudClient, XXCloudClient and Search. Each test has plates, devices and
 * days of its own, since the tables are shared.
 */
public class CrossRecordTest {

	private static CloudClient client;

	@BeforeClass
	public static void startHBase() throws Exception {
		// HBase must be up before the client is built, since CloudClientTest expects a new client
		// to be connected already.
		StandaloneHBase.ensureStarted();
		client = new CloudClient();
	}

	private static String vehicle(String plate, String device, String lane, String color, String time) {
		// Direction, plate type and speed are fixed to match key(); the first ImageURL is stored
		// as g1, as the first test checks.
		return "<Vehicle><DevID>" + device + "</DevID><CarPlate>" + plate + "</CarPlate><Direction>1</Direction>"
				+ "<LaneID>" + lane + "</LaneID><PassTime>" + time + "</PassTime><PlateColor>" + color
				+ "</PlateColor><PlateType>02</PlateType><VehicleSpeed>60</VehicleSpeed><images>"
				+ "<Image><ImageURL>http://img/" + plate + "/1.jpg</ImageURL></Image>"
				+ "<Image><ImageURL>http://img/" + plate + "/2.jpg</ImageURL></Image></images></Vehicle>";
	}

	private static String key(String plate, String device, String lane, String color, String time) {
		// For example key("京A10101", "110000000000000101", "1", "2", "20200101080000") gives
		// 京A10101_110000000000000101_1_1_60_2_02_20200101080000.
		return plate + "_" + device + "_" + lane + "_1_60_" + color + "_02_" + time;
	}

	/**
	 * Keeps only the main keys, in result order, so list assertions check ordering as well as
	 * membership.
	 */
	private static List<String> ids(SearchQuery<IdEntity> page) {
		List<String> ids = new ArrayList<String>();
		for (IdEntity entity : page.getResults()) {
			ids.add(entity.getId());
		}
		return ids;
	}

	/** Follows startKey from page to page and returns every id, in order. */
	private static List<String> allPages(String query) {
		List<String> ids = new ArrayList<String>();
		SearchQuery<IdEntity> page = client.query(query);
		// The 20-page cap turns paging that never ends into a test failure instead of a hang; a
		// null startKey marks the last page.
		for (int pages = 0; pages < 20; pages++) {
			ids.addAll(ids(page));
			if (page.getStartKey() == null) return ids;
			page = client.query(query + "&startKey=" + page.getStartKey());
		}
		// fail throws, so the return below only satisfies the compiler.
		fail("paging does not end: " + ids);
		return ids;
	}

	@Test
	public void writesACameraRecordAndReadsItBack() throws Exception {
		String device = "110000000000000101";
		assertTrue(client.put(vehicle("京A10101", device, "1", "2", "20200101080000")));

		// get takes the main key and returns the stored JSON, whose names follow the RecordCross
		// fields.
		String json = client.get(key("京A10101", device, "1", "2", "20200101080000"));
		assertTrue(json, json.contains("\"plateNum\":\"京A10101\""));
		assertTrue(json, json.contains("\"deviceCode\":\"" + device + "\""));
		assertTrue(json, json.contains("\"g1\":\"http://img/京A10101/1.jpg\""));
		// A blank plate is refused with false rather than an exception.
		assertFalse(client.put(vehicle(" ", device, "1", "2", "20200101080000")));

		Config config = CloudDB.build().getConfig();
		Object table = config.getProperty("db.hbase.cross.table");
		// put is expected to read the table name from the shared Config at call time, so a missing
		// table makes it return false. The finally block restores the name for the tests that
		// follow.
		config.setProperty("db.hbase.cross.table", "no_such_table");
		try {
			assertFalse(client.put(vehicle("京A10102", device, "1", "2", "20200101090000")));
		} finally {
			config.setProperty("db.hbase.cross.table", table);
		}
	}

	@Test
	public void batchWritesTheValidVehiclesOnly() throws Exception {
		String device = "110000000000000201";
		// The third vehicle has an empty device code; putV is expected to store the other two,
		// leave it out, and still return true.
		List<CloudVehicle> vehicles = new ArrayList<CloudVehicle>(Arrays.asList(
				client.convert(vehicle("京A10201", device, "1", "2", "20200102080000")),
				client.convert(vehicle("京A10202", device, "1", "2", "20200102080100")),
				client.convert(vehicle("京A10203", "", "1", "2", "20200102080200"))));
		assertTrue(client.putV(vehicles));
		assertNotNull(client.get(key("京A10201", device, "1", "2", "20200102080000")));
		assertNotNull(client.get(key("京A10202", device, "1", "2", "20200102080100")));
		assertEquals(0, client.getSize("carPlateNum=京A10203"));

		List<CloudVehicle> bad = new ArrayList<CloudVehicle>(Arrays.asList(
				client.convert(vehicle("京A10204", "", "1", "2", "20200102080300"))));
		// A batch holding only invalid vehicles returns false.
		assertFalse(client.putV(bad));
	}

	@Test
	public void writesRootInfoWithTheBackPlate() throws Exception {
		XXCloudClient xx = new XXCloudClient();
		String device = "110000000000000301";
		// The front plate is empty, so the back plate, colour and type are used. lcode becomes the
		// lane, dcode the direction, and plateTime "2020-01-03 08:00:00" turns into
		// 20200103080000, giving the key read back below.
		String xml = "<rootInfo><headInfo><devCode>" + device + "</devCode></headInfo><listInfo>"
				+ "<dcode>1</dcode><lcode>3</lcode><plateTime>2020-01-03 08:00:00</plateTime>"
				+ "<fplateNum></fplateNum><bplateNum>京B10301</bplateNum><bplateColor>1</bplateColor>"
				+ "<bplateType>01</bplateType><carSpeed>45</carSpeed><img1_path>http://img/b1.jpg</img1_path>"
				+ "</listInfo></rootInfo>";
		assertTrue(xx.put(xml));
		String json = xx.get("京B10301_" + device + "_3_1_45_1_01_20200103080000");
		assertTrue(json, json.contains("\"g1\":\"http://img/b1.jpg\""));

		try {
			// A blank direction makes XXCloudClient throw IllegalArgumentException, whereas
			// CloudClient.put answers a blank plate with false.
			xx.put(xml.replace("<dcode>1</dcode>", "<dcode> </dcode>"));
			fail("a record without direction is refused");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void findsByPlateAndByTimeWindow() throws Exception {
		String device = "110000000000000401";
		String id = key("京A10401", device, "1", "2", "20200104080000");
		assertTrue(client.put(vehicle("京A10401", device, "1", "2", "20200104080000")));

		List<IdEntity> byPlate = client.query("carPlateNum=京A10401").getResults();
		assertEquals(1, byPlate.size());
		assertEquals(id, byPlate.get(0).getId());

		List<IdEntity> byTime = client.query("startTime=2020-01-04 00:00:00&endTime=2020-01-04 23:59:59").getResults();
		assertEquals(1, byTime.size());
		assertEquals(id, byTime.get(0).getId());
		// The date-index key ends with device, plate and pass time, the order in which
		// RecordCross.dateString appends them.
		assertTrue(byTime.get(0).getDid(), byTime.get(0).getDid().endsWith(device + "京A1040120200104080000"));

		String other = key("沪BA1040", device, "1", "2", "20200111080000");
		assertTrue(client.put(vehicle("沪BA1040", device, "1", "2", "20200111080000")));
		// Plate values match from the first character, with "." standing for any one character and
		// a shorter value matching as a prefix. So ".A1040" finds 京A10401 but not 沪BA1040, which
		// holds A1040 only from its third character.
		assertEquals(Arrays.asList(id), ids(client.query("carPlateNum=.A1040")));
		assertEquals(Arrays.asList(id), ids(client.query("carPlateNum=京A1.40.")));
		assertEquals(Arrays.asList(other), ids(client.query("carPlateNum=沪")));
	}

	@Test
	public void narrowsByColourLaneAndDevice() throws Exception {
		String device = "110000000000000501";
		String other = "110000000000000502";
		assertTrue(client.put(vehicle("京A10501", device, "1", "1", "20200105080000")));
		assertTrue(client.put(vehicle("京A10502", device, "2", "2", "20200105090000")));
		assertTrue(client.put(vehicle("京A10503", other, "1", "2", "20200105100000")));
		String window = "startTime=2020-01-05 00:00:00&endTime=2020-01-05 23:59:59";

		// Each filter narrows either a time window or a plate prefix: 京A105 matches all three
		// plates, and colour, lane or device leaves one.
		assertEquals(Arrays.asList(key("京A10501", device, "1", "1", "20200105080000")),
				ids(client.query(window + "&carPlateColorCode=1")));
		assertEquals(Arrays.asList(key("京A10502", device, "2", "2", "20200105090000")),
				ids(client.query("carPlateNum=京A105&laneCode=2")));
		assertEquals(Arrays.asList(key("京A10502", device, "2", "2", "20200105090000")),
				ids(client.query(window + "&laneCode=2")));
		assertEquals(Arrays.asList(key("京A10503", other, "1", "2", "20200105100000")),
				ids(client.query(window + "&deviceCode=" + other)));
		assertEquals(Arrays.asList(key("京A10503", other, "1", "2", "20200105100000")),
				ids(client.query("carPlateNum=京A105&deviceCode=" + other)));
	}

	@Test
	public void pagesByPlateAndByTimeWindow() throws Exception {
		String device = "110000000000000601";
		Set<String> written = new HashSet<String>();
		for (int i = 0; i < 8; i++) {
			String plate = "京A1060" + i;
			String time = "2020010608000" + i;
			// Colours 0, 1 and 2 spread the rows over separate date-index key ranges, since
			// dateString puts the colour right after the prefix.
			assertTrue(client.put(vehicle(plate, device, "1", String.valueOf(i % 3), time)));
			written.add(key(plate, device, "1", String.valueOf(i % 3), time));
		}

		SearchQuery<IdEntity> first = client.query("carPlateNum=京A1060&pageSize=3");
		// With pageSize 3 the first page holds two hits and a startKey for the next page.
		assertEquals(2, first.getResults().size());
		assertNotNull(first.getStartKey());
		List<String> byPlate = allPages("carPlateNum=京A1060&pageSize=3");
		// Comparing both the set and the count catches rows lost or repeated across page
		// boundaries.
		assertEquals(written, new HashSet<String>(byPlate));
		assertEquals(8, byPlate.size());

		List<String> byTime = allPages("startTime=2020-01-06 00:00:00&endTime=2020-01-06 23:59:59&pageSize=3");
		assertEquals(written, new HashSet<String>(byTime));
		assertEquals(8, byTime.size());
	}

	@Test
	public void countsByPlateTimeWindowAndUnplatedCars() throws Exception {
		String device = "110000000000000701";
		assertTrue(client.put(vehicle("京A10701", device, "1", "2", "20200107080000")));
		assertTrue(client.put(vehicle("京A10702", device, "1", "2", "20200107090000")));
		assertTrue(client.put(vehicle("00000000", device, "1", "4", "20200107100000")));
		String window = "startTime=2020-01-07 00:00:00&endTime=2020-01-07 23:59:59";

		assertEquals(2, client.getSize("carPlateNum=京A1070"));
		assertEquals(3, client.getSize(window));
		// The unplated "00000000" pass is found by plate within the window, and the window count
		// of 3 includes it with the two plated passes.
		assertEquals(1, client.getSize("carPlateNum=00000000&" + window));
	}

	@Test
	public void readsManyInRequestOrder() throws Exception {
		String device = "110000000000000801";
		String first = key("京A10801", device, "1", "2", "20200108080000");
		String second = key("京A10802", device, "1", "2", "20200108090000");
		assertTrue(client.put(vehicle("京A10801", device, "1", "2", "20200108080000")));
		assertTrue(client.put(vehicle("京A10802", device, "1", "2", "20200108090000")));

		CloudDB db = CloudDB.build();
		HTableInterface table = db.getConnection().getTable(db.getConfig().getString("db.hbase.cross.table"));
		try {
			// A row holding only the insert-time column and no data column, written straight into
			// the cross table.
			table.put(new Put(Bytes.toBytes("京A10803_nodata")).add(Bytes.toBytes(db.getConfig().getString("db.hbase.cross.table.family")),
					Publisher.COLUMN_INSERT_TIME, Bytes.toBytes("20200108100000")));
		} finally {
			table.close();
		}

		// The batch get answers in request order, one entry per key, with "" for a missing row or
		// a row without data. The single get below returns null for the same row.
		List<String> rows = client.get(Arrays.asList(second, "no-such-row", first, "京A10803_nodata"));
		assertEquals(4, rows.size());
		assertTrue(rows.get(0).contains("京A10802"));
		assertEquals("", rows.get(1));
		assertTrue(rows.get(2).contains("京A10801"));
		assertEquals("", rows.get(3));
		assertNull(client.get("京A10803_nodata"));
	}

	@Test
	public void deletesFromBothTables() throws Exception {
		String device = "110000000000000901";
		for (int i = 1; i <= 3; i++) {
			assertTrue(client.put(vehicle("京A1090" + i, device, "1", "2", "2020010908000" + i)));
		}
		String window = "startTime=2020-01-09 00:00:00&endTime=2020-01-09 23:59:59";
		List<IdEntity> found = client.query(window).getResults();
		assertEquals(3, found.size());

		// delete takes the main key and the date-index key from the same hit, so the pass
		// disappears from both get and time-window queries.
		client.delete(found.get(0).getId(), found.get(0).getDid());
		assertNull(client.get(found.get(0).getId()));
		assertEquals(2, client.query(window).getResults().size());

		// The list form pairs main and date-index keys by position.
		client.delete(Arrays.asList(found.get(1).getId(), found.get(2).getId()),
				Arrays.asList(found.get(1).getDid(), found.get(2).getDid()));
		assertEquals(0, client.query(window).getResults().size());
		assertEquals(0, client.getSize("carPlateNum=京A1090"));
	}

	@Test
	public void takesAnEmptyTimeFieldAsAbsent() throws Exception {
		String device = "110000000000001001";
		assertTrue(client.put(vehicle("京A11001", device, "1", "2", "20200110080000")));

		List<String> without = ids(client.query("deviceCode=" + device));
		assertEquals(1, without.size());
		// startTime= and endTime= arrive as empty values and are expected to act as if absent, for
		// both query and getSize.
		assertEquals(without, ids(client.query("deviceCode=" + device + "&startTime=&endTime=")));
		assertEquals(1, client.getSize("deviceCode=" + device + "&startTime=&endTime="));
	}
}
