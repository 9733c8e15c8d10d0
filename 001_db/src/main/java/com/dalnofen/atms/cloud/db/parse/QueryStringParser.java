/*
 * Contract of the Scan builders; implementations that read the config need setConfig before parse,
 * which returns one page's Scan.
 */
package com.dalnofen.atms.cloud.db.parse;

import com.dalnofen.atms.cloud.db.search.QueryString;
import com.dalnofen.atms.cloud.db.utils.Config;

import org.apache.hadoop.hbase.client.Scan;

public interface QueryStringParser {
	/**
	 * In each shown implementation a pageSize of 0 or less adds no PageFilter and no result size
	 * cap.
	 */
	public Scan parse(QueryString queryString,String prefix, int pageSize);
	public void setSearchType(String searchType);
	public void setConfig(Config config);
}
