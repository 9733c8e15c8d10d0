/*
 * Writes floating-car records to the HBase table and family named by db.hbase.floatingcar.table
 * and db.hbase.floatingcar.table.family. initialize must come before any put, because both put
 * methods rely on the CloudDB and configuration it saves. Each record becomes a Put keyed by its
 * toString text and versioned at its GPS time in milliseconds, with three cells: the organisation
 * id, the insert time and the record as JSON. Each call uses the CloudDB's shared connection, or
 * opens a private one and closes it when the call ends, and reports the outcome as a boolean.
 */
package com.dalnofen.atms.cloud.db.data;

import com.dalnofen.atms.cloud.db.core.CloudDB;
import com.dalnofen.atms.cloud.db.entity.RecordEntity;
import com.dalnofen.atms.cloud.db.entity.RecordFloatCar;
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
 * 浮动车数据发布器
 */
public class FloatingCarPublisher extends Publisher{
	private static final Logger logger = LoggerFactory.getLogger(FloatingCarPublisher.class);
	/**
	 * Assigned in initialize; every put reads config and the shared connection from it.
	 */
	CloudDB sdb;
	/**
	 * Needed only for the fallback connection when the CloudDB has none open.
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
		
		String tablename = config.getString("db.hbase.floatingcar.table");
		logger.info("正在写入表:" + tablename);
		TableName tableName = TableName.valueOf(tablename);
		byte[] f = Bytes.toBytes(config.getString("db.hbase.floatingcar.table.family"));
		Put put = null;
		// Only RecordFloatCar entities are accepted; any other subtype fails this cast, and the
		// outer catch turns that into false.
		RecordFloatCar floatCar = (RecordFloatCar)recordEntity;
		String rowKey = floatCar.toString();
		String insertTime = DateUtil.formatDate("yyyyMMddHHmmss", new Date());
		try {
			String da = JsonUtil.toJson(floatCar);
			// The cell version is the GPS fix time, not the write time, and this single-record
			// path writes even a negative value.
			put = new Put(Bytes.toBytes(rowKey), floatCar.getGpstime().getTime());
			// The org cell is filled from getOrgId, so reads can pick out rows by department
			// without parsing the JSON.
			put.add(f, COLUMN_DEPART_KEY, Bytes.toBytes(floatCar.getOrgId()));
			// Formatted as year through second in 14 digits, recording when this service stored
			// the row.
			put.add(f, COLUMN_INSERT_TIME, Bytes.toBytes(insertTime));
			put.add(f, COLUMN_DATA, Bytes.toBytes(da));
			
			HTableInterface table = null;
			HConnection connection = null;
			try {
				connection = sdb.getConnection();
				if(connection == null){
					try {
						// A failure here is printed only, and the null connection then fails at
						// getTable.
						connection = HConnectionManager.createConnection(configuration);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				table = connection.getTable(tableName);
				// Turning auto-flush off makes put buffer locally (up to 8,388,608 bytes), and
				// flushCommits on the next lines pushes it out.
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
				// Only a connection opened by this call is closed, because the check compares
				// object identity with the CloudDB's current connection.
				if(connection != sdb.getConnection()) connection.close();
			}
		} catch (Exception e1) {
			// Any non-IO failure, for example a JSON conversion error, is printed and reported as
			// false.
			e1.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public boolean put(List<? extends RecordEntity> records) {
		Config config = sdb.getConfig();
		
		String tablename = config.getString("db.hbase.floatingcar.table");
		logger.info("正在写入表:" + tablename);
		TableName tableName = TableName.valueOf(tablename);
		byte[] f = Bytes.toBytes(config.getString("db.hbase.floatingcar.table.family"));
		Put put = null;
		List<Put> puts = new ArrayList<Put>();
		try{
			// The batch is built in full before any I/O, so one failing record aborts the whole
			// call and writes nothing.
			for (RecordEntity recordEntity : records) {
				RecordFloatCar floatCar = (RecordFloatCar)recordEntity;
				String rowKey = floatCar.toString();
				String insertTime = DateUtil.formatDate("yyyyMMddHHmmss", new Date());
				String da = JsonUtil.toJson(floatCar);
				long ts = floatCar.getGpstime().getTime();
				// A negative GPS time means a fix before the epoch; such records are skipped
				// without notice, and the call can still return true.
				if(ts < 0)
					continue;
				put = new Put(Bytes.toBytes(rowKey), ts);
				put.add(f, COLUMN_DEPART_KEY, Bytes.toBytes(floatCar.getOrgId()));
				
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
			// This point is reached even for an empty list, and the table then receives an empty
			// batch.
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
			// Errors while closing are printed and ignored, so the result depends only on the
			// flush.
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
		// Type tag that distinguishes this publisher from the "gps" and "alarm" ones.
		return "floatingcar";
	}
}
