/*
 * Holds the key names of HBase connection, table and column-family settings, and loads their
 * values from hbase.properties when constructed. Callers read a setting by passing one of these
 * constants to an inherited getter.
 */
package com.dalnofen.atms.cloud.db.utils;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

public class Config extends PropertiesConfiguration {

	/**
	 * Hbase配置
	 */

	public static final String HBASE_ZOOKEEPER_QUORUM = "hbase.zookeeper.quorum";
	/**
	 * The stored value is text; callers read it as a number through an inherited getter.
	 */
	public static final String HBASE_CONNECTION_POOL_SIZE = "db.hbase.connection.initsize";
	public static final String HBASE_DATE_TABLE_PREFIX = "db.hbase.cross.date.table.prefix";
	
	public static final String CORSS_TABLE = "db.hbase.cross.table";
	public static final String CORSS_DATE_TABLE = "db.hbase.cross.date.table";
	public static final String CORSS_TABLE_FAMILY = "db.hbase.cross.table.family";
	
	public static final String GPS_TABLE = "db.hbase.gps.table";
	public static final String GPS_TABLE_FAMILY = "db.hbase.gps.table.family";
	
	public static final String ALARM_TABLE = "db.hbase.alarm.table";
	public static final String ALARM_TABLE_FAMILY = "db.hbase.alarm.table.family";
	
	public static final String FLOATING_CAR_TABLE = "db.hbase.floatingcar.table";
	public static final String FLOATING_CAR_FAMILY = "db.hbase.floatingcar.table.family";
	
	

	/**
	 * Each new instance loads the file again. A missing or unreadable file makes the constructor
	 * throw ConfigurationException.
	 */
	public Config() throws ConfigurationException {
		super("hbase.properties");
	}
	
}
