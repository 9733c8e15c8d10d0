/*
 * Position record with the same fields as RecordFloatCar, extending RecordEntity, but whose
 * toString builds its key in a different order: cartype leads, so keys group by that value before
 * time. Accessors store and return values as given, with gpstime a Date kept by reference.
 */
package com.dalnofen.atms.cloud.db.entity;

import com.dalnofen.atms.cloud.db.utils.DateUtil;

import java.util.Date;

public class RecordGps extends RecordEntity {
	/**
	 * Same serialVersionUID value as RecordFloatCar; this does not conflict, because the id is
	 * compared only for a class with the same name.
	 */
	private static final long serialVersionUID = 3560511550163994863L;

	private Date gpstime;

	private String serialId;

	private String name;

	private String telnumber;

	private String cartype;

	private String orgId;

	private String callnumber;

	private String frequency;

	private String latitude;

	private String longitude;

	private String altitude;

	private String velocity;

	private String angle;

	private String isonline;

	private String isextent;

	private String gpsstate;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTelnumber() {
		return telnumber;
	}

	public void setTelnumber(String telnumber) {
		this.telnumber = telnumber;
	}

	public String getSerialId() {
		return serialId;
	}

	public void setSerialId(String serialId) {
		this.serialId = serialId;
	}

	public String getCartype() {
		return cartype;
	}

	public void setCartype(String cartype) {
		this.cartype = cartype;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getCallnumber() {
		return callnumber;
	}

	public void setCallnumber(String callnumber) {
		this.callnumber = callnumber;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public Date getGpstime() {
		return gpstime;
	}

	public void setGpstime(Date gpstime) {
		this.gpstime = gpstime;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getAltitude() {
		return altitude;
	}

	public void setAltitude(String altitude) {
		this.altitude = altitude;
	}

	public String getVelocity() {
		return velocity;
	}

	public void setVelocity(String velocity) {
		this.velocity = velocity;
	}

	public String getAngle() {
		return angle;
	}

	public void setAngle(String angle) {
		this.angle = angle;
	}

	public String getIsonline() {
		return isonline;
	}

	public void setIsonline(String isonline) {
		this.isonline = isonline;
	}

	public String getIsextent() {
		return isextent;
	}

	public void setIsextent(String isextent) {
		this.isextent = isextent;
	}

	public String getGpsstate() {
		return gpsstate;
	}

	public void setGpsstate(String gpsstate) {
		this.gpsstate = gpsstate;
	}

	@Override
	public String toString() {

		// A null result from dateFormatToLong would make dt.longValue() throw
		// NullPointerException, so gpstime must convert for toString to work.
		Long dt = DateUtil.dateFormatToLong(gpstime, "yyyyMMddHHmmss");
		StringBuilder sb = new StringBuilder();
		// Key order: cartype, reversed time, name, isonline, telnumber, longitude, latitude, then
		// the unreversed time. Within one cartype, a dt of 200 yields 9223372036854775607 against
		// 9223372036854775707 for 100, so newer fixes come first when keys with equal-length
		// prefixes are sorted as text; a null cartype prints as the text null.
		sb.append(cartype).append("_").append(Long.MAX_VALUE - dt.longValue())
				.append("_").append(name).append("_").append(isonline)
				.append("_").append(telnumber).append("_").append(longitude)
				.append("_").append(latitude).append("_")
				.append(DateUtil.dateFormatToLong(gpstime, "yyyyMMddHHmmss"));

		return sb.toString();
	}
}
