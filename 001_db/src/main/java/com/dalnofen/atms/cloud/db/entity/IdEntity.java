/*
 * Holds one search hit as two row keys, the main-table key and the date-index key, which delete
 * takes together.
 */
package com.dalnofen.atms.cloud.db.entity;

/**
 * 查询结果：id 为主表行键，did 为过车日期索引表行键
 */
public class IdEntity {

	private String id;

	private String did;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}
}
