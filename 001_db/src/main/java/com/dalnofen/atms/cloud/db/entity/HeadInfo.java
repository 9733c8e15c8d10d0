/*
 * Holds the header part of a vehicle record message as plain strings, with getters, setters and a
 * reflective toString. Nothing validates the values.
 */
package com.dalnofen.atms.cloud.db.entity;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 车辆记录数据头<br>
 * Root -> Head
 * 
 */
public class HeadInfo implements Serializable{
	/**
	 * Kept fixed so that serialized headers stay readable after recompiling. Changing it makes
	 * Java deserialization reject data written under the old value.
	 */
	private static final long serialVersionUID = 577219955965928381L;
	/**
	 * 设备名称（车辆数据：图形处理服务名称）
	 */
	private String devCode;
	/**
	 * 当前平台许可证信息
	 */
	private String license;
	/**
	 * 对端通讯间名称（缺省值：UnifiedZone）
	 */
	private String comName;
	/**
	 * 接受消息类型<br>
	 * RegisterRec （缺省值：看具体参数文档）<br>
	 * RexRegisterRec <br>
	 * RecLicense <br>
	 * ImageRec <br>
	 * ManRec <br>
	 * TrialRec <br>
	 * AlarmRec <br>
	 * FaceRec <br>
	 * FlowRec <br>
	 */
	private String comWord;
	/**
	 * 发送文档信息的时间（缺省值：yyyymmddhhmmss）
	 */
	private String sendTime;
	/**
	 * 文件版本号（缺省值：1001）
	 */
	private String ver;

	public String getDevCode() {
		return devCode;
	}

	public void setDevCode(String devCode) {
		this.devCode = devCode;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public String getComName() {
		return comName;
	}

	public void setComName(String comName) {
		this.comName = comName;
	}

	public String getComWord() {
		return comWord;
	}

	public void setComWord(String comWord) {
		// Any string is accepted; nothing here limits it to the listed message types.
		this.comWord = comWord;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		// Stored as given; the time layout is not checked or parsed.
		this.sendTime = sendTime;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		// Stored as given, with no default applied in code.
		this.ver = ver;
	}

	@Override
	public String toString() {
		// Reflective, so every field, including license, appears in the output.
		return ToStringBuilder.reflectionToString(this);
	}
}
