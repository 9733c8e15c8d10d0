/*
 * A Deferred callback that runs one HBase scan, appends up to pageSize converted rows to the list
 * it is given, and returns that same list so chained callbacks keep filling it. It opens its own
 * connection from the ZooKeeper quorum in config on each call and closes it afterwards.
 */
package com.dalnofen.atms.cloud.db.search;

import com.stumbleupon.async.Callback;
import com.dalnofen.atms.cloud.db.data.VehiclePusher;
import com.dalnofen.atms.cloud.db.entity.IdEntity;
import com.dalnofen.atms.cloud.db.utils.Config;

import java.io.IOException;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.Cell;
import org.apache.hadoop.hbase.CellUtil;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.client.HConnection;
import org.apache.hadoop.hbase.client.HConnectionManager;
import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.util.Bytes;

public class DefferedRequest implements Callback<List<IdEntity>,List<IdEntity>> {

	Config config;

	String tableName;


	int pageSize;

	Scan scan;

	public DefferedRequest(String tableName, Config config, int pageSize,Scan scan) {
		this.config = config;
		this.pageSize = pageSize;
		this.scan = scan;
		this.tableName = tableName;
	}

	@Override
	public List<IdEntity> call(List<IdEntity> entities) throws Exception {
		// Once the list holds a full page, later callbacks skip their scan; with pageSize 0 or
		// less this holds even for an empty list.
		if (entities.size() >= pageSize)
			return entities;
		HConnection connection =null;
		ResultScanner resultScanner = null ;
		HTableInterface table =null;
		Configuration configuration=HBaseConfiguration.create();
		StringBuilder brokers = new StringBuilder();
		for (String broker : config.getStringArray("hbase.zookeeper.quorum"))
			brokers.append(broker).append(",");
		configuration.set("hbase.zookeeper.quorum", brokers.toString());
		
		 try {
			connection =HConnectionManager.createConnection(configuration);
		} catch (IOException e) {
			e.printStackTrace();
		}
		 table = connection.getTable(tableName);
	     resultScanner=table.getScanner(scan);
		if (resultScanner != null) {
			// next(pageSize) does not account for rows already in the list, so after several
			// callbacks the list can exceed pageSize; the callers trim it.
			for (Result result : resultScanner.next(pageSize)) {
				IdEntity idEntity = new IdEntity();
				String key = new String(result.getRow(), "UTF-8");
				byte[] family = Bytes.toBytes(config.getString("db.hbase.cross.table.family"));
				// When the date-key column exists, its value becomes id and the row key becomes
				// did; otherwise the row key becomes id.
				boolean isDate = result.containsColumn(family, VehiclePusher.COLUMN_DATE_KEY);
				if(isDate){
					List<Cell> cells= result.getColumnCells(family, VehiclePusher.COLUMN_DATE_KEY);
					// If several cells are returned, the last cell's value wins.
					for(Cell cell:cells)
					{
						 byte[] value=CellUtil.cloneValue(cell);
						 idEntity.setId(new String(value, "UTF-8"));
					}

					idEntity.setDid(key);
				} else{
					idEntity.setId(key);
				}
				entities.add(idEntity);
			}
		}
		resultScanner.close();
		table.close();
		connection.close();
		return entities;
	}
	public void setScan(Scan scan) {
		this.scan = scan;
	}
}
