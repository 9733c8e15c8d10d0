/*
 * Reads and deletes rows in HBase tables whose names and column families come from CloudDB's
 * config, and hands query strings to search plugins chosen by CloudDB's analyser. Each get and
 * remove opens its own HConnection from a configuration whose ZooKeeper quorum is set at
 * construction, and closes it in a finally block, so no connection is held between calls. Query
 * methods decode the string into a QueryString once and pass that same object to both plugin
 * selection and execution.
 */
package com.dalnofen.atms.cloud.db.client;

import com.dalnofen.atms.cloud.db.core.CloudDB;
import com.dalnofen.atms.cloud.db.data.Publisher;
import com.dalnofen.atms.cloud.db.data.VehiclePusher;
import com.dalnofen.atms.cloud.db.entity.Const;
import com.dalnofen.atms.cloud.db.entity.IdEntity;
import com.dalnofen.atms.cloud.db.search.QueryString;
import com.dalnofen.atms.cloud.db.search.SearchAnalyser;
import com.dalnofen.atms.cloud.db.search.SearchPlugin;
import com.dalnofen.atms.cloud.db.search.SearchQuery;
import com.dalnofen.atms.cloud.db.utils.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.HConnection;
import org.apache.hadoop.hbase.client.HConnectionManager;
import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.util.Bytes;

public class Search {
	/**
	 * Shared by every connection this class opens; only the ZooKeeper quorum is set beyond HBase
	 * defaults.
	 */
	Configuration configuration;
	CloudDB cloud = null;
	public Search(){
		this.cloud = CloudDB.build();
		this.configuration = HBaseConfiguration.create();
		this.configuration.set("hbase.zookeeper.quorum", cloud.getZkConnString());
	}
	public SearchQuery<IdEntity> query(String queryString){
		QueryString query = QueryString.decode(queryString);
		SearchPlugin searchPlugin = this.cloud.getPluginAnalyser().search(query);
		return searchPlugin.executeQuery(query); 
	}
	/**
	 * 获取查询数据
	 * @param queryString
	 * @param type(表类型)
	 * @return
	 */
	public SearchQuery<IdEntity> query(String queryString,String type){
		QueryString query = QueryString.decode(queryString);
		SearchPlugin searchPlugin = this.cloud.getPluginAnalyser().search(query,type);
		return searchPlugin.executeQuery(query); 
	}
	
	/**
	 * Without a type, the plugin comes from getSizeByZero rather than search, so counting can be
	 * routed differently from querying the same string.
	 */
	public long getSize(String queryString){
		QueryString query = QueryString.decode(queryString);
		SearchAnalyser searchAnalyser = this.cloud.getPluginAnalyser(); 
		SearchPlugin searchPlugin = searchAnalyser.getSizeByZero(query);
		return searchPlugin.getSize(query);
	}
	public long getSize(String queryString,String type){
		QueryString query = QueryString.decode(queryString);
		SearchPlugin searchPlugin = this.cloud.getPluginAnalyser().search(query,type);
		return searchPlugin.getSize(query);
	}
	/**
	 * get data
	 * @param rowkey
	 * @return
	 */
	public String  get(String rowkey){
		// Reads from the cross table; the two extra arguments are config keys, resolved to the
		// table name and family inside the private get.
		if(rowkey == null) return null;
		return get(rowkey,"db.hbase.cross.table","db.hbase.cross.table.family");
	}
	/**
	 * get data with type
	 * @param rowkey: the key for get
	 * @param type:the hbase table type
	 * @return
	 */
	public String  get(String rowkey,String type){
		// A null type falls back to the cross table, the GPS and floating-car constants select
		// their own tables, and any other type returns null without touching HBase.
		if(type ==null) return get(rowkey);
		if(Const.GPS_PLUGIN_NAME.equals(type)){
			return get(rowkey, "db.hbase.gps.table", "db.hbase.gps.table.family");
		}else if(Const.FLOATINGCAR_PLUGIN_NAME.equals(type)){
			return get(rowkey, "db.hbase.floatingcar.table", "db.hbase.floatingcar.table.family");
		}
		return null;
	}
	/**
	 * tablename and family are config keys, not names. An IOException from connecting, opening or
	 * reading is printed and yields null, the same result as an absent row.
	 */
	private String  get(String rowkey,String tablename,String family){
		if(rowkey == null) return null;
		HTableInterface table = null;
		Result rs = null;
		String data = null;
		HConnection connection = null;
		try {
			connection =  HConnectionManager.createConnection(this.configuration);
			table  = connection.getTable(this.cloud.getConfig().getString(tablename));
			rs = table.get(new Get(Bytes.toBytes(rowkey)));
			if(rs!=null && !rs.isEmpty()){
				// The family comes from config by key, and only the Publisher data column is read; a
				// row without it gives null.
				byte[] f = Bytes.toBytes(this.cloud.getConfig().getString(family));
				byte[] vals = rs.getValue(f, Publisher.COLUMN_DATA);
				data = Bytes.toString(vals);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			try {
				if(connection!=null) connection.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return data;
	}
	/**
	 * Returns null for null or empty input and an empty list if no connection can be made.
	 * Otherwise it returns one entry per Result in request order, with an empty string for rows
	 * lacking the data column. An IOException during the batch read is printed, and whatever was
	 * collected is returned.
	 */
	public List<String> get(List<String> rowkeys){
		if(rowkeys == null) return null;
		if(rowkeys.isEmpty()) return null;
		HTableInterface table = null;
		Result[] rs = null;
		List<String> results = new ArrayList<String>();
		String data = null;
		List<Get> gets = new ArrayList<Get>();
		for(String rowkey : rowkeys){
			gets.add(new Get(Bytes.toBytes(rowkey)));
		}
		HConnection connection = null;
		try {
			try {
				connection =  HConnectionManager.createConnection(this.configuration);
			} catch (IOException e) {
				e.printStackTrace();
				return results;
			}
			table  = connection.getTable(this.cloud.getConfig().getString("db.hbase.cross.table"));
			rs = table.get(gets);
			if(rs!=null && rs.length>0){
				byte[] f = Bytes.toBytes(this.cloud.getConfig().getString("db.hbase.cross.table.family"));
				for(Result result : rs){
					byte[] vals = result.getValue(f, VehiclePusher.COLUMN_DATA);
					if(vals!=null)
					{
						// Decoded explicitly as UTF-8, so the text does not depend on the platform
						// charset.
						data = new String(vals,"UTF-8");
						results.add(data);
					}
					else
					{
						results.add("");
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			try {
				if(connection!=null) connection.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return results;
	}
	/**
	 * 删除数据
	 * @param id
	 * @param did
	 * @throws IOException
	 */
	public void delete(String id,String did) throws IOException{
		// Deletes by id from the cross table, then by did from the date table, each on its own
		// connection. The single-row remove prints and swallows failures, so the second delete
		// runs even if the first fails.
		Config config = this.cloud.getConfig();
		remove(config.getString("db.hbase.cross.table"), id);
		remove(config.getString("db.hbase.cross.date.table"), did);
	}
	/**
	 * batch delete
	 * @param ids
	 * @param dids
	 * @throws IOException
	 */
	public void delete(List<String>ids,List<String>dids) throws IOException{
		// Unlike the single-row form, the list remove lets an IOException escape after closing its
		// connection, so a failure on ids skips the dids deletion.
		Config config = this.cloud.getConfig();
		remove(config.getString("db.hbase.cross.table"), ids);
		remove(config.getString("db.hbase.cross.date.table"), dids);
	}
	private void remove(String tablename,String rowkey) throws IOException{
		// A null rowkey is ignored; any exception from connecting or deleting is printed rather
		// than thrown.
		if(rowkey == null) return ;
		HTableInterface table = null;
		HConnection connection = null;
		try{
			connection =  HConnectionManager.createConnection(this.configuration);
			table  = connection.getTable(tablename);
			table.delete(new Delete(Bytes.toBytes(rowkey)));
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			try {
				if(connection!=null) connection.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	private  void remove(String tablename,List<String> rowkeys) throws IOException{
		// Null or empty lists do nothing; otherwise all deletes go out in one batch call.
		if(rowkeys == null) return ;
		if(rowkeys.isEmpty()) return;
		HTableInterface table = null;
		HConnection connection = null;
		try {
			connection =  HConnectionManager.createConnection(this.configuration);
			table  = connection.getTable(tablename);
			List<Delete>  dels = new ArrayList<Delete>();
			for(String rowkey : rowkeys){
				dels.add(new Delete(Bytes.toBytes(rowkey)));
			}
			table.delete(dels);
		}finally{
			try {
				if(connection!=null) connection.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
