package com.dalnofen.atms.cloud.db.search;

import com.dalnofen.atms.cloud.db.core.CloudDB;
import com.dalnofen.atms.cloud.db.entity.Const;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

/**
 * 查询分析器,分析条件选择匹配的查询插件
 */
public abstract class SearchAnalyser {
	/**
	 * Both fields are set only by initialize. Until then, search(configs, type) has no map to
	 * read.
	 */
	CloudDB db;
	ConcurrentHashMap<String, SearchPlugin> searcherMap;

	/**
	 * Initializes the analyser with its database and the available search plugins.
	 * 
	 * @param tsdb
	 *            The database to which this analyser belongs.
	 */
	public void initialize(CloudDB tsdb,
			ConcurrentHashMap<String, SearchPlugin> searchers) {
		this.db = tsdb;
		this.searcherMap = searchers;
	}

	public abstract SearchPlugin search(QueryString configs);

	/**
	 * 类型为空或为 cross 时根据条件自动选择，否则按类型返回查询插件
	 * 
	 * @param configs
	 * @param type
	 * @return
	 */
	public SearchPlugin search(QueryString configs, String type) {
		if (Const.CROSS_SEARCH_PLUGIN_NAME.equals(type) || StringUtils.isBlank(type)) {
			return search(configs);
		} else {
			return searcherMap.get(type);
		}
	}

	public abstract SearchPlugin getSizeByZero(QueryString queryString);

	public abstract String version();
}
