/*
 * Pairs one HeadInfo with one Record under listInfo, which holds a single Record rather than a
 * collection; toString renders both fields by reflection, nesting each one's own toString output.
 */
package com.dalnofen.atms.cloud.db.entity;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

public class Root implements Serializable{
	private static final long serialVersionUID = -5757011581500926881L;
	
	private HeadInfo headInfo;
	private Record listInfo;
	public Record getListInfo() {
		return listInfo;
	}
	public void setListInfo(Record listInfo) {
		this.listInfo = listInfo;
	}

	public HeadInfo getHeadInfo() {
		return headInfo;
	}
	public void setHeadInfo(HeadInfo headInfo) {
		this.headInfo = headInfo;
	}
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}	
}
