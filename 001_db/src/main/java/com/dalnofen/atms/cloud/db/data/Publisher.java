/*
 * Defines the contract each record publisher implements: initialize with a CloudDB, then write one
 * record or a list, each call returning a success flag. It also holds the shared HBase column
 * qualifiers the subclasses write under their configured family.
 */
package com.dalnofen.atms.cloud.db.data;

import com.dalnofen.atms.cloud.db.core.CloudDB;
import com.dalnofen.atms.cloud.db.entity.RecordEntity;

import java.util.List;

import org.apache.hadoop.hbase.util.Bytes;

public abstract class Publisher {
	/**
	 * Short qualifiers keep each stored cell small, and subclasses add them under the family named
	 * in config.
	 */
	public final static byte[] COLUMN_SPEED = Bytes.toBytes("sp");//车速
	public final static byte[] COLUMN_DIRECTION = Bytes.toBytes("di");//行驶方向
	public final static byte[] COLUMN_PLATE_TYPE = Bytes.toBytes("pt");//车牌类型
	public final static byte[] COLUMN_PLATE_COLOR = Bytes.toBytes("pc");//车牌颜色
	public final static byte[] COLUMN_INSERT_TIME = Bytes.toBytes("ist");//存储时间
	public final static byte[] COLUMN_DATA = Bytes.toBytes("dt");//数据
	public final static byte[] COLUMN_DATE_KEY= Bytes.toBytes("k");//日期键
	public final static byte[] COLUMN_DEPART_KEY = Bytes.toBytes("org");//部门键

	/**
	 * 初始化方法
	 */
	public abstract void initialize(CloudDB sdb);
	/**
	 * 把数据写入表
	 */
	public abstract boolean put( RecordEntity first);
	/**
	 * 写入列表
	 */
	public abstract boolean put(List<? extends RecordEntity> data);
	
	/**
	 * 版本号
	 */
	public abstract String version();
	
	/**
	 * Returns a short tag naming the record kind a publisher handles, such as "gps".
	 */
	public abstract String getType();
}
