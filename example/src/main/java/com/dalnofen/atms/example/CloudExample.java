/*
 * Runs the client against a started HBase: it writes two Vehicle passes, one rootInfo pass and one
 * GPS point on the same day. It then prints hits by plate, by time window and by GPS type, and
 * finally reads and deletes the first window hit, printing the count before and after.
 */
package com.dalnofen.atms.example;

import com.dalnofen.atms.cloud.db.client.CloudClient;
import com.dalnofen.atms.cloud.db.client.XXCloudClient;
import com.dalnofen.atms.cloud.db.entity.IdEntity;
import com.dalnofen.atms.cloud.db.entity.RecordGps;
import com.dalnofen.atms.cloud.db.utils.DateUtil;
import com.dalnofen.atms.common.dictionary.type.DicType;

import java.util.List;

/**
 * 示例：写入过车记录与 GPS 点，按号牌、时间段查询、计数、读取、删除（需先启动 HBase）
 */
public class CloudExample {

	private static String vehicle(String plate, String time) {
		// Device, direction, lane, speed, colour and type are fixed, so the two passes differ only
		// in plate and time.
		return "<Vehicle><DevID>330100000000000001</DevID><CarPlate>" + plate + "</CarPlate><Direction>1</Direction>"
				+ "<LaneID>1</LaneID><VehicleSpeed>60</VehicleSpeed><PassTime>" + time + "</PassTime><PlateColor>2</PlateColor><PlateType>02</PlateType>"
				+ "<images><Image><ImageURL>http://img/" + plate + ".jpg</ImageURL></Image></images></Vehicle>";
	}

	private static void print(String title, List<IdEntity> rows) {
		System.out.println(title + ": " + rows.size());
		for (IdEntity row : rows) {
			// The date-index key is printed only when the hit carries one.
			System.out.println("  id=" + row.getId() + (row.getDid() == null ? "" : " did=" + row.getDid()));
		}
	}

	public static void main(String[] args) throws Exception {
		CloudClient client = new CloudClient();
		System.out.println("connected: " + client.isConnect() + ", tables: " + client.isTableAvailable());

		System.out.println("put Vehicle: " + client.put(vehicle("浙A00001", "20220101080000")));
		System.out.println("put Vehicle: " + client.put(vehicle("浙A00002", "20220101090000")));
		// This rootInfo record fills the front plate, colour and type fields.
		System.out.println("put rootInfo: " + new XXCloudClient().put("<rootInfo><headInfo><devCode>330100000000000002"
				+ "</devCode></headInfo><listInfo><dcode>2</dcode><lcode>1</lcode><plateTime>2022-01-01 10:00:00</plateTime>"
				+ "<fplateNum>浙A00003</fplateNum><fplateColor>2</fplateColor><fplateType>02</fplateType>"
				+ "<carSpeed>50</carSpeed></listInfo></rootInfo>"));
		RecordGps gps = new RecordGps();
		gps.setCartype("001");
		gps.setName("浙A00004");
		gps.setOrgId("org1");
		gps.setGpstime(DateUtil.parseDate("20220101110000", "yyyyMMddHHmmss"));
		System.out.println("put gps: " + client.put(gps, "gps"));

		String window = "startTime=2022-01-01 00:00:00&endTime=2022-01-01 23:59:59";
		print("by plate 浙A00001", client.query("carPlateNum=浙A00001").getResults());
		List<IdEntity> rows = client.query(window).getResults();
		print("by time window", rows);
		print("gps in window", client.query(window, "gps").getResults());
		System.out.println("size of window: " + client.getSize(window));

		// rows.get(0) throws IndexOutOfBoundsException if the window query found nothing, for
		// instance when every write failed.
		IdEntity first = rows.get(0);
		System.out.println("get: " + client.get(first.getId()));
		// Passing both keys removes the pass from the main table and the date index, so the
		// following get and window count reflect the delete.
		client.delete(first.getId(), first.getDid());
		System.out.println("after delete, get: " + client.get(first.getId()) + ", size of window: " + client.getSize(window));

		System.out.println("DicType.valuesOf(\"dwlb\"): " + DicType.valuesOf("dwlb").name());
		// CloudDB's connection pool threads are not daemons and CloudDB has no close
		System.exit(0);
	}
}
