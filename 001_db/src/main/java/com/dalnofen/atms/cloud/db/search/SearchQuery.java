package com.dalnofen.atms.cloud.db.search;

import java.util.Collections;
import java.util.List;

/**
 * Holds one page of search results together with the paging data a caller needs to ask for the
 * next page.
 */
public class SearchQuery<T> {
	
	private QueryString queryString;
	/**
	 * Stays 15 unless setLimit is called; the plugins set it to the page size they used.
	 */
	private int limit = 15;
	/**
	 * The plugins set this to the id of the first row past a full page and leave it null
	 * otherwise.
	 */
	private String startKey;
	/**
	 * The plugins store elapsed milliseconds here.
	 */
	private float time;
	private List<T> results;
	public int getLimit() {
		return limit;
	}

	public String getStartKey() {
		return startKey;
	}

	public void setStartKey(String startKey) {
		this.startKey = startKey;
	}

	public float getTime() {
		return time;
	}

	public List<T> getResults() {
		// Never returns null: before setResults runs, callers get an empty list.
		if (results == null) {
			return Collections.emptyList();
		}
		return results;
	}
	
	public void setLimit(int limit) {
		this.limit = limit;
	}
	
	public void setTime(float time) {
		this.time = time;
	}
	
	public void setResults(List<T> results) {
		this.results = results;
	}

	public QueryString getQueryString() {
		return queryString;
	}

	public void setQueryString(QueryString queryString) {
		this.queryString = queryString;
	}

	
}
