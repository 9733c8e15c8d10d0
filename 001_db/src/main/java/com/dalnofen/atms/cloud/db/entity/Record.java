/*
 * Holds one record as a serializable bean of text fields: codes, a capture time, two groups of
 * plate number, color and type, vehicle color, type, brand and size, five numbered image slots,
 * flags, positions and speed. Each setter stores its argument unchanged and each getter returns
 * it, with no parsing, checks or defaults, so every field starts as null and may hold null, an
 * empty string or any text. Root holds one instance next to a HeadInfo, and toString renders all
 * instance fields by reflection.
 */
package com.dalnofen.atms.cloud.db.entity;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Serializable so instances can pass through Java serialization; every field is a String, so
 * values such as carSpeed, carLength, carWidth and plateTime stay in whatever format the caller
 * set.
 */
public class Record implements Serializable {
	/**
	 * Explicit serialVersionUID, so adding or removing fields does not change the id on its own; a
	 * changed id makes previously serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 3138199007040942928L;
	private String roadcode;
	private String dcode;
	private String dcodeOther;
	private String lcode;
	private String ltype;
	private String plateTime;
	private String plateFlag;
	/**
	 * fplate* and bplate* form two parallel groups of number, color and type; the bplate*
	 * accessors sit at the end of the class, after isUpFile, not next to these fields.
	 */
	private String fplateNum;
	private String fplateColor;
	private String fplateType;
	private String bplateNum;
	private String bplateColor;
	private String bplateType;
	private String carColor;
	private String carType;
	private String carBrand;
	private String carLength;
	private String carWidth;
	/**
	 * Five numbered image slots, each with a _path, an _s_path and an _s_prm field declared in
	 * three separate blocks; a slot's three values are tied only by their shared number, so a new
	 * slot needs all three fields plus their accessors.
	 */
	private String img1_path;
	private String img2_path;
	private String img3_path;
	private String img4_path;
	private String img5_path;
	private String img1_s_path;
	private String img2_s_path;
	private String img3_s_path;
	private String img4_s_path;
	private String img5_s_path;
	private String img1_s_prm;
	private String img2_s_prm;
	private String img3_s_prm;
	private String img4_s_prm;
	private String img5_s_prm;
	/**
	 * img_flag, ftp_flag and isUpFile are plain strings; no set of allowed values is checked
	 * anywhere in this class.
	 */
	private String img_flag;
	private String ftp_flag;
	private String platePos;
	private String driverPos;
	private String carSpeed;
	private String valdate;
	private String isUpFile;
	/**
	 * Accessors below are plain pass-throughs with no trimming, copying or validation, so calling
	 * a setter with null clears that field.
	 */
	public String getRoadcode() {
		return roadcode;
	}
	public void setRoadcode(String roadcode) {
		this.roadcode = roadcode;
	}
	public String getDcode() {
		return dcode;
	}
	public void setDcode(String dcode) {
		this.dcode = dcode;
	}
	public String getDcodeOther() {
		return dcodeOther;
	}
	public void setDcodeOther(String dcodeOther) {
		this.dcodeOther = dcodeOther;
	}
	public String getLcode() {
		return lcode;
	}

	public void setLcode(String lcode) {
		this.lcode = lcode;
	}

	public String getLtype() {
		return ltype;
	}

	public void setLtype(String ltype) {
		this.ltype = ltype;
	}

	public String getPlateTime() {
		return plateTime;
	}
	public void setPlateTime(String plateTime) {
		this.plateTime = plateTime;
	}

	public String getPlateFlag() {
		return plateFlag;
	}

	public void setPlateFlag(String plateFlag) {
		this.plateFlag = plateFlag;
	}

	public String getFplateNum() {
		return fplateNum;
	}

	public void setFplateNum(String fplateNum) {
		this.fplateNum = fplateNum;
	}

	public String getFplateColor() {
		return fplateColor;
	}

	public void setFplateColor(String fplateColor) {
		this.fplateColor = fplateColor;
	}

	public String getFplateType() {
		return fplateType;
	}

	public void setFplateType(String fplateType) {
		this.fplateType = fplateType;
	}

	public String getCarColor() {
		return carColor;
	}

	public void setCarColor(String carColor) {
		this.carColor = carColor;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public String getCarBrand() {
		return carBrand;
	}

	public void setCarBrand(String carBrand) {
		this.carBrand = carBrand;
	}

	public String getCarLength() {
		return carLength;
	}

	public void setCarLength(String carLength) {
		this.carLength = carLength;
	}

	public String getCarWidth() {
		return carWidth;
	}

	public void setCarWidth(String carWidth) {
		this.carWidth = carWidth;
	}

	public String getImg1_path() {
		return img1_path;
	}

	public void setImg1_path(String img1_path) {
		this.img1_path = img1_path;
	}

	public String getImg2_path() {
		return img2_path;
	}

	public void setImg2_path(String img2_path) {
		this.img2_path = img2_path;
	}

	public String getImg3_path() {
		return img3_path;
	}

	public void setImg3_path(String img3_path) {
		this.img3_path = img3_path;
	}

	public String getImg4_path() {
		return img4_path;
	}

	public void setImg4_path(String img4_path) {
		this.img4_path = img4_path;
	}

	public String getImg5_path() {
		return img5_path;
	}

	public void setImg5_path(String img5_path) {
		this.img5_path = img5_path;
	}

	public String getImg1_s_path() {
		return img1_s_path;
	}

	public void setImg1_s_path(String img1_s_path) {
		this.img1_s_path = img1_s_path;
	}

	public String getImg2_s_path() {
		return img2_s_path;
	}

	public void setImg2_s_path(String img2_s_path) {
		this.img2_s_path = img2_s_path;
	}

	public String getImg3_s_path() {
		return img3_s_path;
	}

	public void setImg3_s_path(String img3_s_path) {
		this.img3_s_path = img3_s_path;
	}

	public String getImg4_s_path() {
		return img4_s_path;
	}

	public void setImg4_s_path(String img4_s_path) {
		this.img4_s_path = img4_s_path;
	}

	public String getImg5_s_path() {
		return img5_s_path;
	}

	public void setImg5_s_path(String img5_s_path) {
		this.img5_s_path = img5_s_path;
	}

	public String getImg1_s_prm() {
		return img1_s_prm;
	}

	public void setImg1_s_prm(String img1_s_prm) {
		this.img1_s_prm = img1_s_prm;
	}

	public String getImg2_s_prm() {
		return img2_s_prm;
	}

	public void setImg2_s_prm(String img2_s_prm) {
		this.img2_s_prm = img2_s_prm;
	}

	public String getImg3_s_prm() {
		return img3_s_prm;
	}

	public void setImg3_s_prm(String img3_s_prm) {
		this.img3_s_prm = img3_s_prm;
	}

	public String getImg4_s_prm() {
		return img4_s_prm;
	}

	public void setImg4_s_prm(String img4_s_prm) {
		this.img4_s_prm = img4_s_prm;
	}

	public String getImg5_s_prm() {
		return img5_s_prm;
	}

	public void setImg5_s_prm(String img5_s_prm) {
		this.img5_s_prm = img5_s_prm;
	}

	public String getImg_flag() {
		return img_flag;
	}

	public void setImg_flag(String img_flag) {
		this.img_flag = img_flag;
	}

	public String getFtp_flag() {
		return ftp_flag;
	}

	public void setFtp_flag(String ftp_flag) {
		this.ftp_flag = ftp_flag;
	}

	public String getPlatePos() {
		return platePos;
	}

	public void setPlatePos(String platePos) {
		this.platePos = platePos;
	}

	public String getDriverPos() {
		return driverPos;
	}

	public void setDriverPos(String driverPos) {
		this.driverPos = driverPos;
	}

	public String getCarSpeed() {
		return carSpeed;
	}

	public void setCarSpeed(String carSpeed) {
		this.carSpeed = carSpeed;
	}

	public String getValdate() {
		return valdate;
	}

	public void setValdate(String valdate) {
		this.valdate = valdate;
	}

	public String getIsUpFile() {
		return isUpFile;
	}

	public void setIsUpFile(String isUpFile) {
		this.isUpFile = isUpFile;
	}

	public String getBplateNum() {
		return bplateNum;
	}

	public void setBplateNum(String bplateNum) {
		this.bplateNum = bplateNum;
	}

	public String getBplateColor() {
		return bplateColor;
	}

	public void setBplateColor(String bplateColor) {
		this.bplateColor = bplateColor;
	}

	public String getBplateType() {
		return bplateType;
	}

	public void setBplateType(String bplateType) {
		this.bplateType = bplateType;
	}

	@Override
	public String toString() {
		// reflectionToString reads every non-static, non-transient field, so new fields appear
		// without edits here and serialVersionUID is left out; output is the class name, identity
		// hash and name=value pairs, with null fields shown as <null>.
		return ToStringBuilder.reflectionToString(this);
	}
}
