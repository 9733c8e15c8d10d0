/*
 * Writes vehicle pass records to two HBase tables: a main table with one row per record, and a
 * date index table whose rows point back to the main row keys. The single-record and list
 * overloads of put both build a map keyed by each record's toString and pass it to put(map).
 * put(map) chains VehiclePut and then VehicleDatePut on an already-completed Deferred and waits
 * for the result. Table names, column family and index prefixes come from sdb's Config on every
 * call, and each write opens its own connection from the HBase Configuration kept by initialize,
 * so initialize must run before any put.
 */
package com.dalnofen.atms.cloud.db.data;

import com.stumbleupon.async.Callback;
import com.stumbleupon.async.Deferred;
import com.dalnofen.atms.cloud.db.core.CloudDB;
import com.dalnofen.atms.cloud.db.entity.RecordCross;
import com.dalnofen.atms.cloud.db.entity.RecordEntity;
import com.dalnofen.atms.cloud.db.utils.Config;
import com.dalnofen.atms.cloud.db.utils.DateUtil;
import com.dalnofen.atms.cloud.db.utils.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.HConnection;
import org.apache.hadoop.hbase.client.HConnectionManager;
import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.util.Bytes;

/**
 * 车流插件
 */
public class VehiclePusher extends Publisher {
	private static final Log logger = LogFactory.getLog(VehiclePusher.class);

	/**
	 * Set by initialize. Both callbacks read their settings through it, so a put before initialize
	 * throws inside the chain and returns false.
	 */
	CloudDB sdb;
	/**
	 * HBase client settings taken from sdb. Each table write opens and closes its own connection
	 * from these, so no connection is shared between calls.
	 */
	Configuration configuration = null;
	
	@Override
	public void initialize(CloudDB sdb) {
		this.sdb = sdb;
		this.configuration = sdb.getConfiguration();
	}

	/*
	 * 添加一个车辆记录
	 */
	@Override
	public boolean put(RecordEntity recordEntity) {
		// A null record is refused without touching HBase.
		if (recordEntity == null)
			return false;
		ConcurrentHashMap<String, RecordEntity> hmap = new ConcurrentHashMap<String, RecordEntity>();
		// The key is the record's toString, which VehiclePut later splits into column values, so
		// it must follow the '_'-separated row key layout.
		hmap.put(recordEntity.toString(), recordEntity);
		return put(hmap);
	}
	
	@Override
	public boolean put(List<? extends RecordEntity> records) {
		if(records==null)
			return false;
		ConcurrentHashMap<String, RecordEntity> hmap = new ConcurrentHashMap<String, RecordEntity>();
		for (RecordEntity recordCross : records) {
			// Records with equal toString fall into one entry, with the later one kept, so
			// identical records become a single HBase row.
			hmap.put(recordCross.toString(), recordCross);
		}
		// The caller's list is emptied here, before any write, whether or not the write later
		// succeeds.
		records.clear();
		return put(hmap);
	}
	
	/**
	 * Expects every value to be a RecordCross and every key to have at least seven '_'-separated
	 * fields. Another value type, or a shorter key, makes VehiclePut throw, and this method then
	 * returns false.
	 */
	public boolean put(ConcurrentHashMap<String,RecordEntity> hmap){
		if (hmap == null)
			return false;
		// An empty map returns false, like a null one, so false does not always mean a failed
		// write.
		if (hmap.isEmpty())
			return false;

		// The Deferred already holds its result, so each callback below runs synchronously on the
		// calling thread, before the finally clears the map, and joinUninterruptibly returns at
		// once.
		Deferred<ConcurrentHashMap<String, RecordEntity>> deferred = Deferred.fromResult(hmap);
		try {
			// Order matters: VehiclePut writes the main table and returns the same map, and
			// VehicleDatePut then uses that map to write the date index; the errback returns false
			// in place of the map, which VehicleDatePut cannot take, so no index is written and
			// the chain ends in an error.
			deferred.addCallback(new VehiclePut()).addErrback(new Callback<Boolean, Exception>() {
				@Override
				public Boolean call(Exception e) throws Exception {
					return false;
				}
			}).addCallback(new VehicleDatePut());
			// Throws the error that a callback ended with, so a failed write returns false.
			deferred.joinUninterruptibly();
		} catch (Exception e) {
			return false;
		} finally {
			// The caller's map is emptied on success and on failure alike, so it cannot be passed
			// again for a second attempt.
			hmap.clear();
			deferred = null;
		}
		// Reached only when the chain ends without error. An IOException in the index write is
		// logged without being rethrown, so it still ends here with true.
		return true;
	}

	/*
	 * 写入数据库
	 */
	class VehiclePut implements Callback<ConcurrentHashMap<String, RecordEntity>, ConcurrentHashMap<String, RecordEntity>> {

		/**
		 * Turns each map entry into one Put on the main table and sends them all as one batch. It
		 * returns the same map so that the index step covers exactly the same rows.
		 */
		@Override
		public ConcurrentHashMap<String, RecordEntity> call(ConcurrentHashMap<String, RecordEntity> hmap) throws Exception {
			Config config = sdb.getConfig();
			String tablename = config.getString("db.hbase.cross.table");
			logger.info("正在写入表:" + tablename);
			TableName tableName = TableName.valueOf(tablename);
			byte[] family = Bytes.toBytes(config.getString("db.hbase.cross.table.family"));

			List<Put> puts = new ArrayList<Put>();
			Put put = null;
			for (String rowKey : hmap.keySet()) {
				RecordCross recordCross = (RecordCross) hmap.get(rowKey);
				String[] line = rowKey.split("_"); // 行键各字段以"_"分隔
				// Field 6 is the plate type, 4 the speed, 5 the plate colour and 3 the direction
				// code. For example, the key a_b_c_D_60_2_01 stores direction D, speed 60, colour
				// 2 and type 01.
				String plateType = line[6];
				String speed = line[4];
				String color = line[5];
				String directioncode = line[3];
				// Stored as a 14-character yyyyMMddHHmmss string built from the record's insert
				// time.
				String insertTime = DateUtil.formatDate("yyyyMMddHHmmss", recordCross.getInsertTime());

				// The whole record is also kept as JSON in COLUMN_DATA, next to the separate
				// columns, which are inherited from Publisher.
				String da = JsonUtil.toJson(recordCross);
				// The cell timestamp is the record's own datetime in epoch milliseconds, not the
				// write time. Writing the same key with the same datetime again therefore hits the
				// same cell version.
				put = new Put(Bytes.toBytes(rowKey), recordCross.getDatetime().getTime());
				put.add(family, COLUMN_SPEED, Bytes.toBytes(speed));
				put.add(family, COLUMN_DIRECTION, Bytes.toBytes(directioncode));
				put.add(family, COLUMN_PLATE_COLOR, Bytes.toBytes(color));
				put.add(family, COLUMN_PLATE_TYPE, Bytes.toBytes(plateType));
				put.add(family, COLUMN_INSERT_TIME, Bytes.toBytes(insertTime));
				put.add(family, COLUMN_DATA, Bytes.toBytes(da));
				puts.add(put);
			}

			HTableInterface table = null;
			HConnection connection = null;
			try {

				if (connection == null) {
					try {
						connection = HConnectionManager.createConnection(configuration);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				table = connection.getTable(tableName);

				// 关闭自动提交
				table.setAutoFlushTo(false);

				// 8M 的流量
				table.setWriteBufferSize(8 * 1024 * 1024);
				// With auto-flush off, the Puts collect in an 8,388,608-byte client buffer and are
				// sent when it fills. flushCommits then sends the rest before success is logged.
				table.put(puts);
				table.flushCommits();
				logger.info("写入成功.");

			} catch (IOException e) {
				logger.error("写入失败.");
				e.printStackTrace();
				// Rethrowing sends the Deferred down its error path, so the errback runs and the
				// index write is skipped.
				throw e;
			} finally {
				try {
					// If the connection could not be created, table is still null here; the close
					// error is swallowed and the NullPointerException from getTable goes on.
					table.close();
					connection.close();
				} catch (Exception e) {
				}
			}

			// Returns the same map object, so VehicleDatePut gets the same keys and records.
			return hmap;

		}

	}

	/**
	 * Writes one index row per record to the date table. Its row key comes from
	 * RecordCross.dateString with the configured prefixes, and its single cell holds the main
	 * table row key, so a main row can be reached from its index row.
	 */
	class VehicleDatePut implements Callback<ConcurrentHashMap<String, RecordEntity>, ConcurrentHashMap<String, RecordEntity>> {

		@Override
		public ConcurrentHashMap<String, RecordEntity> call(ConcurrentHashMap<String, RecordEntity> hmap) throws Exception {
			Config config = sdb.getConfig();
			String tablename = config.getString("db.hbase.cross.date.table");
			logger.info("正在写入表:" + tablename);
			TableName tableName = TableName.valueOf(tablename);
			// Uses the same family setting as the main table.
			byte[] family = Bytes.toBytes(config.getString("db.hbase.cross.table.family"));
			// The prefix list is read as a string array and passed whole to dateString, which
			// decides how it shapes the key.
			String[] hash = config.getStringArray("db.hbase.cross.date.table.prefix");

			List<Put> puts = new ArrayList<Put>();
			Put put = null;
			for (String rowKey : hmap.keySet()) {
				RecordCross recordCross = (RecordCross) hmap.get(rowKey);
				
				// 添加过车日期索引
				put = new Put(Bytes.toBytes(recordCross.dateString(hash)), recordCross.getDatetime().getTime());
				// Two records with equal dateString and equal datetime write the same row, column
				// and version, so the later one replaces the earlier.
				put.add(family, COLUMN_DATE_KEY, Bytes.toBytes(rowKey));
				
				puts.add(put);
			}

			HTableInterface table = null;
			HConnection connection = null;
			try {

				if (connection == null) {
					try {
						connection = HConnectionManager.createConnection(configuration);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				table = connection.getTable(tableName);

				// 关闭自动提交
				table.setAutoFlushTo(false);

				// 8M 的流量
				table.setWriteBufferSize(8 * 1024 * 1024);
				table.put(puts);
				logger.info("写入成功.");

			} catch (IOException e) {
				// The error is logged and printed but not rethrown. The chain therefore still ends
				// with the map, and put returns true even though the index write failed.
				logger.error("写入失败.");
				e.printStackTrace();
				logger.error(e.toString());
				System.out.println("-------------------写入错误--------------------------");
				System.out.println(e);
				System.out.println("-------------------写入错误-------------------------------");
			} finally {
				// Runs after a logged failure as well. An exception thrown here is not caught and
				// makes put return false.
				table.close();
				connection.close();
			}

			return hmap;

		}

	}
	
	@Override
	public String version() {
		// Fixed version string; nothing in this class reads it.
		return "1.0";
	}

	@Override
	public String getType() {
		// Same value as Const.CROSS_SEARCH_PLUGIN_NAME.
		return "cross";
	}

}
