/*
 * Picks which registered search plugin serves a cross-traffic query. It checks the parameters in a
 * fixed priority order and returns the matching plugin from the searcherMap set up by
 * SearchAnalyser.initialize.
 */
package com.dalnofen.atms.cloud.db.search;

import com.dalnofen.atms.cloud.db.entity.Const;

import org.apache.commons.lang.StringUtils;

/**
 * 分析器插件
 * @描述 <br/>
 */
public class PluginAnalyser extends SearchAnalyser {

	/**
	 * Checks run in order and the first match wins: a plate colour, then a plate number, then a
	 * start time, then a start key. A plate colour sends the query to the date plugin even when a
	 * plate number is present. With none of these set, the date plugin is the default.
	 */
	@Override
	public SearchPlugin search(QueryString queryString) {
		//查询车牌
		final boolean hasPlateNum = queryString.containsKey(Const.SEARCH_PARAMS[0]);
		//车牌号码
		final String plateNum = queryString.getFirst(Const.SEARCH_PARAMS[0]);
		final String startKey = queryString.getFirst(Const.START_KEY);
		//开始时间
		final boolean hasStartTime = queryString.containsKey(Const.SEARCH_PARAMS[2]);
		//开始时间值
		final String startTimeValue = queryString.getFirst(Const.SEARCH_PARAMS[2]);
		// 车牌颜色
		final String plateColor = queryString.getFirst(Const.SEARCH_PARAMS[5]);
		//有车牌颜色
		if (StringUtils.isNotBlank(plateColor)) {
			return searcherMap.get(Const.CROSS_DATE_PLUGIN_NAME);
		}

		// 车牌号码，全局查询
		if (hasPlateNum && StringUtils.isNotBlank(plateNum)) {
			return searcherMap.get(Const.CROSS_SEARCH_PLUGIN_NAME);
		}

		// 有开始时间,无车牌号码
		if (hasStartTime && StringUtils.isNotBlank(startTimeValue)) {
			return searcherMap.get(Const.CROSS_DATE_PLUGIN_NAME);
		}
		
		// The underscore must come after the first character: "a_1" picks the cross search plugin,
		// while "_1" or "a1" fall through to the date plugin.
		if(StringUtils.isNotBlank(startKey) && startKey.indexOf("_") > 0) {
			return searcherMap.get(Const.CROSS_SEARCH_PLUGIN_NAME);
		}

		return searcherMap.get(Const.CROSS_DATE_PLUGIN_NAME);
	}

	@Override
	public SearchPlugin getSizeByZero(QueryString queryString) {
		final boolean hasPlateNum = queryString
				.containsKey(Const.SEARCH_PARAMS[0]);
		final boolean hasStartTime = queryString
				.containsKey(Const.SEARCH_PARAMS[2]);
		// Only a plate starting with "00" together with a start time key returns the date plugin
		// directly, skipping the colour check in search. Every other case gives the same answer as
		// search.
		if (hasPlateNum) {
			final String plateNum = queryString
					.getFirst(Const.SEARCH_PARAMS[0]);
			if (plateNum.startsWith("00")) {
				if (hasStartTime) {
					return searcherMap.get(Const.CROSS_DATE_PLUGIN_NAME);
				} else {
					return search(queryString);
				}
			} else {
				return search(queryString);
			}
		} else {
			return search(queryString);
		}
	}

	@Override
	public String version() {
		return "1.0";
	}
}
