/*
 * Writes alarm records to the HBase table and column family named by the config keys
 * db.hbase.alarm.table and db.hbase.alarm.table.family. Call initialize first, because both put
 * methods read the CloudDB and the Hadoop configuration it stores. Each alarm becomes one Put: the
 * row key is its toString text, the cell version is its datetime in epoch milliseconds, and the
 * cells hold the insert time and the alarm as JSON. Writes go through the CloudDB's shared
 * connection, or through a private one opened from the stored configuration and closed afterwards.
 */
package com.dalnofen.atms.cloud.db.data;

import com.dalnofen.atms.cloud.db.core.CloudDB;
import com.dalnofen.atms.cloud.db.entity.RecordAlarm;
import com.dalnofen.atms.cloud.db.entity.RecordEntity;
import com.dalnofen.atms.cloud.db.utils.Config;
import com.dalnofen.atms.cloud.db.utils.DateUtil;
import com.dalnofen.atms.cloud.db.utils.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.HConnection;
import org.apache.hadoop.hbase.client.HConnectionManager;
import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.util.Bytes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 报警数据发布器
 */
public class AlarmPublisher extends Publisher{
	private static final Logger logger = LoggerFactory.getLogger(AlarmPublisher.class);
	/**
	 * Set by initialize; it supplies the config and the shared connection on every put call.
	 */
	CloudDB sdb;
	/**
	 * Used only to open a private connection when the CloudDB returns none.
	 */
	Configuration configuration = null;
	@Override
	public void initialize(CloudDB sdb) {
		this.sdb = sdb;
		configuration = sdb.getConfiguration();
	}

	@Override
	public boolean put(RecordEntity recordEntity) {
		Config config = sdb.getConfig();
		
		String tablename = config.getString("db.hbase.alarm.table");
		logger.info("正在写入表:" + tablename);
		TableName tableName = TableName.valueOf(tablename);
		byte[] f = Bytes.toBytes(config.getString("db.hbase.alarm.table.family"));
		Put put = null;
		// The cast throws for any entity that is not a RecordAlarm, so callers must route only
		// alarms here.
		RecordAlarm alarm = (RecordAlarm)recordEntity;
		// Two alarms with the same toString text write to the same row, and HBase separates them
		// only by their cell version.
		String rowKey = alarm.toString();
		// Wall-clock time of the write, as 14 digits from year down to second; it is kept apart
		// from the alarm's own time.
		String insertTime = DateUtil.formatDate("yyyyMMddHHmmss", new Date());
		try {
			String da = JsonUtil.toJson(alarm);
			// Unlike the batch method, this path does not check for a negative alarm time.
			put = new Put(Bytes.toBytes(rowKey), alarm.getDatetime().getTime());
			put.add(f, COLUMN_INSERT_TIME, Bytes.toBytes(insertTime));
			put.add(f, COLUMN_DATA, Bytes.toBytes(da));
			
			HTableInterface table = null;
			HConnection connection = null;
			try {
				  
				connection = sdb.getConnection();
				if(connection == null){
					try {
						// If this throws, the error is only printed and connection stays null for
						// the getTable call below.
						connection = HConnectionManager.createConnection(configuration);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				table = connection.getTable(tableName);
				// With auto-flush off and an 8 * 1024 * 1024 = 8,388,608-byte buffer, put only
				// queues the row, and flushCommits sends it.
				table.setAutoFlushTo(false);
				table.setWriteBufferSize(8 * 1024 * 1024);
				table.put(put);
				table.flushCommits();
				logger.info("写入成功.");
			} catch (IOException e) {
				logger.error("写入失败.");
				e.printStackTrace();
				return false;
			} finally {
				table.close();
				// Identity comparison: only a connection opened here is closed, and the CloudDB's
				// shared one stays open for later calls.
				if(connection != sdb.getConnection()) connection.close();
			}
		} catch (Exception e1) {
			// Any other failure, such as JSON conversion, returns false without a log line.
			return false;
		}
		return true;
	}

	@Override
	public boolean put(List<? extends RecordEntity> records) {
		Config config = sdb.getConfig();
		
		String tablename = config.getString("db.hbase.alarm.table");
		logger.info("正在写入表:" + tablename);
		TableName tableName = TableName.valueOf(tablename);
		byte[] f = Bytes.toBytes(config.getString("db.hbase.alarm.table.family"));
		Put put = null;
		List<Put> puts = new ArrayList<Put>();
		try{
			// Every Put is built before the table is touched, so a bad record (failed cast or
			// JSON) returns false and nothing is written.
			for (RecordEntity recordEntity : records) {
				RecordAlarm alarm = (RecordAlarm)recordEntity;
				String rowKey = alarm.toString();
				String insertTime = DateUtil.formatDate("yyyyMMddHHmmss", new Date());
				String da = JsonUtil.toJson(alarm);
				long ts = alarm.getDatetime().getTime();
				// Records dated before the epoch are silently dropped, so a true result does not
				// mean each input row was stored.
				if(ts < 0)
					continue;
				put = new Put(Bytes.toBytes(rowKey), ts);
				put.add(f, COLUMN_INSERT_TIME, Bytes.toBytes(insertTime));
				put.add(f, COLUMN_DATA, Bytes.toBytes(da));
				
				puts.add(put);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
		HTableInterface table = null;
		HConnection connection = null;
		try {
			// An empty or fully skipped list still gets this far and sends an empty batch.
			connection = sdb.getConnection();
			if(connection == null){
				try {
					connection = HConnectionManager.createConnection(configuration);
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
			table = connection.getTable(tableName);
			table.setAutoFlushTo(false);
			table.setWriteBufferSize(8 * 1024 * 1024);
			// The buffered puts are sent here, so a failed write returns false.
			table.put(puts);
			table.flushCommits();
			logger.info("写入成功.");
		} catch (IOException e) {
			logger.error("写入失败.");
			e.printStackTrace();
			return false;
		} finally {
			// Close failures are only printed and do not change the result, so a successful flush
			// still returns true.
			try {
				if(table != null) table.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if(connection != sdb.getConnection()) connection.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	@Override
	public String version() {
		return "1.0.0";
	}

	@Override
	public String getType() {
		// Type tag for this publisher; the other publishers use "gps" and "floatingcar".
		return "alarm";
	}

}
