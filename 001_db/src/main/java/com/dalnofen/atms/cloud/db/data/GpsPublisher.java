/*
 * Writes GPS records to the HBase table and family named by db.hbase.gps.table and
 * db.hbase.gps.table.family. initialize stores the CloudDB and its configuration, and both put
 * methods depend on that, so it must run first. Each record turns into one Put keyed by its
 * toString text and versioned at its GPS time in milliseconds, carrying the organisation id, the
 * insert time and the record as JSON. Each call writes through the CloudDB's shared connection
 * when one exists, and otherwise through a private connection that it closes before returning.
 */
package com.dalnofen.atms.cloud.db.data;

import com.dalnofen.atms.cloud.db.core.CloudDB;
import com.dalnofen.atms.cloud.db.entity.RecordEntity;
import com.dalnofen.atms.cloud.db.entity.RecordGps;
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
 * gps数据发布器
 */
public class GpsPublisher extends Publisher{
	private static final Logger logger = LoggerFactory.getLogger(GpsPublisher.class);
	/**
	 * Holds the CloudDB from initialize; it provides config and the shared connection.
	 */
	CloudDB sdb;
	/**
	 * Only consulted when the CloudDB has no open connection.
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
		
		String tablename = config.getString("db.hbase.gps.table");
		logger.info("正在写入表:" + tablename);
		TableName tableName = TableName.valueOf(tablename);
		byte[] f = Bytes.toBytes(config.getString("db.hbase.gps.table.family"));
		Put put = null;
		// The cast fails for non-GPS entities, and that failure returns false through the outer
		// catch.
		RecordGps gps = (RecordGps)recordEntity;
		// Rows with identical toString text share a row key, and only their GPS-time versions tell
		// them apart.
		String rowKey = gps.toString();
		// 14-digit year-to-second stamp of when the row was stored, kept apart from the GPS fix
		// time.
		String insertTime = DateUtil.formatDate("yyyyMMddHHmmss", new Date());
		try {
			String da = JsonUtil.toJson(gps);
			// No negative-time filter on this single-record path, unlike the batch method.
			put = new Put(Bytes.toBytes(rowKey), gps.getGpstime().getTime());
			// Puts the organisation id in its own cell next to the JSON.
			put.add(f, COLUMN_DEPART_KEY, Bytes.toBytes(gps.getOrgId()));
			put.add(f, COLUMN_INSERT_TIME, Bytes.toBytes(insertTime));
			put.add(f, COLUMN_DATA, Bytes.toBytes(da));
			
			HTableInterface table = null;
			HConnection  connection = null;
			try {
				connection = sdb.getConnection();
				if(connection == null){
					try {
						// On failure the exception is printed, connection remains null, and the
						// next call on it fails.
						connection = HConnectionManager.createConnection(configuration);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				table = connection.getTable(tableName);
				// The put sits in an 8,388,608-byte client buffer until flushCommits sends it.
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
				// Compares identity with the CloudDB's connection so that only a privately opened
				// one is closed.
				if(connection != sdb.getConnection()) connection.close();
			}
		} catch (Exception e1) {
			// Non-IO failures such as JSON conversion return false and leave no log entry.
			return false;
		}
		return true;
	}

	@Override
	public boolean put(List<? extends RecordEntity> records) {
		Config config = sdb.getConfig();
		
		String tablename = config.getString("db.hbase.gps.table");
		logger.info("正在写入表:" + tablename);
		TableName tableName = TableName.valueOf(tablename);
		byte[] f = Bytes.toBytes(config.getString("db.hbase.gps.table.family"));
		Put put = null;
		List<Put> puts = new ArrayList<Put>();
		try{
			// All Puts are built before connecting, so an exception on any record returns false
			// and the table is not touched.
			for (RecordEntity recordEntity : records) {
				RecordGps gps = (RecordGps)recordEntity;
				String rowKey = gps.toString();
				String insertTime = DateUtil.formatDate("yyyyMMddHHmmss", new Date());
				String da = JsonUtil.toJson(gps);
				long ts = gps.getGpstime().getTime();
				// A GPS time before the epoch is negative, and such records are dropped silently
				// even though the call may return true.
				if(ts < 0)
					continue;
				put = new Put(Bytes.toBytes(rowKey), ts);
				put.add(f, COLUMN_DEPART_KEY, Bytes.toBytes(gps.getOrgId()));
				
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
			// An empty input list still opens the table and flushes an empty batch.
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
			// Close errors are printed but never change the returned value.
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
		// Type tag for this publisher, as opposed to "alarm" and "floatingcar".
		return "gps";
	}

}
