/*
 * Holds one vehicle pass and derives the two row keys it is stored under: toString builds the
 * main-table key, and dateString builds the date-index key from the same fields. Because the
 * date-index prefix is picked from toString, changing any main-key field can also move the record
 * to another prefix, so both keys must be rebuilt together.
 */
package com.dalnofen.atms.cloud.db.entity;

import com.dalnofen.atms.cloud.db.utils.DateUtil;

import java.util.Date;

/**
 * 过车记录；以 JSON 存储，字段名即存储名
 */
public class RecordCross extends RecordEntity {

	private static final long serialVersionUID = -3325107186328427364L;

	private String brandCode;//车标

	private String colorCode;//车辆颜色

	private String classCode;//车型

	private Date datetime;//过车时间

	private String datetimeStr;//过车时间原文

	private Date insertTime;//写入时间

	private String deviceCode;//设备编码

	private String directionCode;//方向

	private String laneCode;//车道

	private String plateNum;//号牌

	private String plateColorCode;//号牌颜色

	private String plateTypeCode;//号牌类型

	private String plateFlag;//号牌标识

	private String speed;//车速

	private String roadcode;//道路编码

	private String g1;//图片1

	private String g2;//图片2

	private String g3;//图片3

	private String g4;//图片4

	private String v5;//图片5

	public void setBrandCode(String brandCode) {
		this.brandCode = brandCode;
	}

	public void setColorCode(String colorCode) {
		this.colorCode = colorCode;
	}

	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}

	public Date getDatetime() {
		return datetime;
	}

	public void setDatetime(Date datetime) {
		this.datetime = datetime;
	}

	public String getDatetimeStr() {
		return datetimeStr;
	}

	public void setDatetimeStr(String datetimeStr) {
		this.datetimeStr = datetimeStr;
	}

	public Date getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(Date insertTime) {
		this.insertTime = insertTime;
	}

	public String getDeviceCode() {
		return deviceCode;
	}

	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}

	public String getDirectionCode() {
		return directionCode;
	}

	public void setDirectionCode(String directionCode) {
		this.directionCode = directionCode;
	}

	public String getLaneCode() {
		return laneCode;
	}

	public void setLaneCode(String laneCode) {
		this.laneCode = laneCode;
	}

	public String getPlateNum() {
		return plateNum;
	}

	public void setPlateNum(String plateNum) {
		this.plateNum = plateNum;
	}

	public String getPlateColorCode() {
		return plateColorCode;
	}

	public void setPlateColorCode(String plateColorCode) {
		this.plateColorCode = plateColorCode;
	}

	public String getPlateTypeCode() {
		return plateTypeCode;
	}

	public void setPlateTypeCode(String plateTypeCode) {
		this.plateTypeCode = plateTypeCode;
	}

	public void setPlateFlag(String plateFlag) {
		this.plateFlag = plateFlag;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public void setRoadcode(String roadcode) {
		this.roadcode = roadcode;
	}

	public void setG1(String g1) {
		this.g1 = g1;
	}

	public void setG2(String g2) {
		this.g2 = g2;
	}

	public void setG3(String g3) {
		this.g3 = g3;
	}

	public void setG4(String g4) {
		this.g4 = g4;
	}

	public void setV5(String v5) {
		this.v5 = v5;
	}

	/**
	 * 过车日期索引表行键，不含"_"：前缀 + 号牌颜色 + (Long.MAX_VALUE - 过车时间) + 设备编码 + 号牌 + 过车时间，
	 * 前缀按主表行键的散列从 prefixes 中选取
	 */
	public String dateString(String[] prefixes) {
		// Masking with Integer.MAX_VALUE clears the sign bit, so the index is never negative, even
		// for a hash of Integer.MIN_VALUE. The same main key and prefix array always give the same
		// prefix, and an empty array throws ArithmeticException.
		String prefix = prefixes[(toString().hashCode() & Integer.MAX_VALUE) % prefixes.length];
		// datetime must be set: a null date makes time null and unboxing it on the next line
		// throws NullPointerException, while toString above would only have appended "null".
		Long time = DateUtil.dateFormatToLong(datetime, "yyyyMMddHHmmss");
		StringBuilder sb = new StringBuilder();
		// Subtracting from Long.MAX_VALUE reverses time order: 20200104080000 gives
		// 9223351836750695807, and a later pass gives a smaller 19-digit number. So under one
		// prefix and plate colour, newer passes sort first byte by byte.
		sb.append(prefix).append(plateColorCode).append(Long.MAX_VALUE - time.longValue())
				.append(deviceCode).append(plateNum).append(time);
		return sb.toString();
	}

	/**
	 * 主表行键：号牌_设备编码_车道_方向_车速_号牌颜色_号牌类型_过车时间(yyyyMMddHHmmss)
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Null fields come out as the text "null". Example: plate 京A10401, device
		// 110000000000000401, lane 1, direction 1, speed 60, colour 2, type 02 at 2020-01-04
		// 08:00:00 give 京A10401_110000000000000401_1_1_60_2_02_20200104080000.
		sb.append(plateNum).append("_").append(deviceCode).append("_")
				.append(laneCode).append("_").append(directionCode).append("_")
				.append(speed).append("_").append(plateColorCode).append("_")
				.append(plateTypeCode).append("_")
				.append(DateUtil.dateFormatToLong(datetime, "yyyyMMddHHmmss"));
		return sb.toString();
	}
}
