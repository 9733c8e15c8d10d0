/*
 * Shared string constants: plugin type names, and the query parameter names accepted by each kind
 * of search.
 */
package com.dalnofen.atms.cloud.db.entity;

/**
 * 程序常量
 */
public interface Const {
	
	String START_KEY = "startKey";
	
	/**
	 * Same value that VehiclePusher.getType returns.
	 */
	String CROSS_SEARCH_PLUGIN_NAME = "cross";
	String CROSS_DATE_PLUGIN_NAME = "cross-date";
	String GPS_PLUGIN_NAME = "gps";
	String FLOATINGCAR_PLUGIN_NAME = "floatingcar";
	
	// 查询参数
	String[] SEARCH_PARAMS = { "carPlateNum", "deviceCode", "startTime", "endTime", "carPlateTypeCode", "carPlateColorCode", "laneCode" };
	String[] GPS_SEARCH_PARAMS = { "cartype", "name", "number", "startTime", "endTime", "orgId" };
	String[] FLOATINGCAR_SEARCH_PARAMS = { "name", "number", "startTime", "endTime", "orgId" };
	
}
