/*
 * Contract for a search backend: receive the database, run paged queries, name its type and count
 * matching rows.
 */
package com.dalnofen.atms.cloud.db.search;

import com.dalnofen.atms.cloud.db.core.CloudDB;

/**
 * 查询插件类 
 */
public abstract class SearchPlugin {
	public abstract void initialize(CloudDB tsdb);

	public abstract SearchQuery executeQuery(QueryString queryString);

	public abstract String version();

	public abstract String searchType();
	
	
	public abstract long getSize(QueryString queryString);
}
