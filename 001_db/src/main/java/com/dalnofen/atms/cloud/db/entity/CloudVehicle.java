/*
 * Holds one vehicle pass record's attributes, all kept as Strings, together with a list of Image
 * objects for its pictures. There is no logic beyond field access and a reflective toString.
 * Nothing validates or converts values, so readers must parse speeds, confidences, flags and times
 * themselves. Only VehicleSpeed, LimitedSpeed, MarkedSpeed and PlateFlag start with a value ("0").
 * Every other field, including images, is null until its setter runs.
 */
package com.dalnofen.atms.cloud.db.entity;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 车辆对象<br>
 * 具体XML参数可以在文档中找到<br>
 * 车辆信息中包含多个图像信息<br>
 * 如碰到方法不适应，请修正
 */
public class CloudVehicle implements Serializable{
	/**
	 * Kept fixed so that serialized vehicles stay readable after recompiling. Changing it makes
	 * Java deserialization reject data written under the old value.
	 */
	private static final long serialVersionUID = -7460013995889324744L;

	/**
	 * 摄像机编码
	 */
	private String CamID;
	/**
	 * 设备唯一标识
	 */
	private String DevID;
	/**
	 * 设备类型
	 */
	private String EquipmentType;
	/**
	 * 全景标识
	 */
	private String PanoramaFlag;
	/**
	 * 车辆记录唯一标识
	 */
	private String RecordID;
	/**
	 * 卡口编码
	 */
	private String TollgateID;
	/**
	 * 卡口名称
	 */
	private String TollgateName;
	/**
	 * 触发时间
	 */
	private String PassTime;
	/**
	 * 地点编码
	 */
	private String PlaceCode;
	/**
	 * 地点名称
	 */
	private String PlaceName;
	/**
	 * 车道编码
	 */
	private String LaneID;
	/**
	 * 车道类型（缺省）
	 */
	private String LaneType;
	/**
	 * 行驶方向
	 */
	private String Direction;
	/**
	 * 行驶方向名称（缺省）
	 */
	private String DirectionName;
	/**
	 * 车牌号
	 */
	private String CarPlate;
	/**
	 * 号牌可靠度
	 */
	private String PlateConfidence;
	/**
	 * 任一字符可靠度
	 */
	private String CharConfidence;
	/**
	 * 号牌种类
	 */
	private String PlateType;
	/**
	 * 号牌颜色
	 */
	private String PlateColor;
	/**
	 * 标识是否有车牌（1：有号牌，小于0：无牌，缺省值：1）
	 */
	private String PlateNumber;
	/**
	 * 号牌一致性（0：否，1：是）
	 */
	private String PlateCoincide;
	/**
	 * 后车号牌唯一标识
	 */
	private String RearVehiclePlateID;
	/**
	 * （后车）号牌可靠度（当PlateCondidence为大于等于80时，或者字段为空时描述可靠度无效）
	 */
	private String RearPlateConfidence;
	/**
	 * （后车）任一字符可靠度（当CharConfidence为大于等于80时，或者字段为空时描述可靠度无效）
	 */
	private String RearCharConfidence;
	/**
	 * （后车）号牌颜色
	 */
	private String RearPlateColor;
	/**
	 * （后车）号牌种类
	 */
	private String RearPlateType;
	/**
	 * 触发方式
	 */
	private String TriggerType;
	/**
	 * 图像数量
	 */
	private String PicNumber;
	/**
	 * 车辆速度（km/h）（缺省值：0）
	 */
	private String VehicleSpeed = "0";
	/**
	 * 限制车速（km/h）（缺省：0）
	 */
	private String LimitedSpeed = "0";
	/**
	 * 标定车速（km/h）（缺省值：0）
	 */
	private String MarkedSpeed = "0";
	/**
	 * 行驶状态（缺省值：1）
	 */
    private String DriveStatus;
	/**
	 * 车重（吨）（缺省值：空）
	 */
	private String VehicleWeight;
	/**
	 * 车辆品牌（缺省值：空）
	 */
	private String VehicleBrand;
	/**
	 * 车体类型（缺省值：空）
	 */
	private String VehicleBody;
	/**
	 * 车辆类型（缺省值：空）
	 */
	private String VehicleType;
	/**
	 * 车辆长度（缺省值：空）
	 */
	private String VehicleLength;
	/**
	 * 车身主颜色（缺省值：空）
	 */
	private String VehicleColor;
	/**
	 * 车身深浅色（缺省值：空）
	 */
	private String VehicleColorDept;
	/**
	 * 衣着颜色（缺省值：空）
	 */
	private String DressColor;
	/**
	 * 红灯开始时间（缺省值：空）
	 */
	private String RedLightStartTime;
	/**
	 * 红灯结束时间（缺省值：空）
	 */
	private String RedLightEndTime;
	/**
	 * 红灯持续时间（缺省值：空）
	 */
	private String RedLightTime;
	/**
	 * 处理标识（0：未处理，1：已处理）（缺省值：空）
	 */
	private String DealTag;
	/**
	 * 识别切分状态（0：成功，1：失败）
	 */
	private String IdentifyStatus;
	/**
	 * 识别切分时间（yyyymmddhhmmss）（缺省值：空）
	 */
	private String IdentifyTime;
	/**
	 * 应用类别（缺省值：空）
	 */
	private String ApplicationType;
	/**
	 * 大图目标检测标识（缺省值：空）
	 */
	private String GlobalComposeFlag;
	/**
	 * 【补充属性】监控车辆辨识标识（0位未匹配，1为匹配）
	 */
	private String PlateFlag = "0";
	
	/**
	 * 车辆对象中包含多个图像信息<br>
	 * 该对象只负责设置车辆信息 具体图像信息将由解析器设置。
	 */
	private List<Image> images;

	public String getCamID() {
		return CamID;
	}

	/**
	 * The fields have upper-case names, so each setter's lower-case parameter is a different name
	 * and the plain assignment writes the field. Renaming the parameter to match the field would
	 * turn every such line into a self-assignment.
	 */
	public void setCamID(String camID) {
		CamID = camID;
	}

	public String getDevID() {
		return DevID;
	}

	public void setDevID(String devID) {
		DevID = devID;
	}

	public String getEquipmentType() {
		return EquipmentType;
	}

	public void setEquipmentType(String equipmentType) {
		EquipmentType = equipmentType;
	}

	public String getPanoramaFlag() {
		return PanoramaFlag;
	}

	public void setPanoramaFlag(String panoramaFlag) {
		PanoramaFlag = panoramaFlag;
	}

	public String getRecordID() {
		return RecordID;
	}

	public void setRecordID(String recordID) {
		RecordID = recordID;
	}

	public String getTollgateID() {
		return TollgateID;
	}

	public void setTollgateID(String tollgateID) {
		TollgateID = tollgateID;
	}

	public String getTollgateName() {
		return TollgateName;
	}

	public void setTollgateName(String tollgateName) {
		TollgateName = tollgateName;
	}

	public String getPassTime() {
		return PassTime;
	}

	public void setPassTime(String passTime) {
		// Stored as given; its layout is not checked, so readers must not assume one.
		PassTime = passTime;
	}

	public String getPlaceCode() {
		return PlaceCode;
	}

	public void setPlaceCode(String placeCode) {
		PlaceCode = placeCode;
	}

	public String getPlaceName() {
		return PlaceName;
	}

	public void setPlaceName(String placeName) {
		PlaceName = placeName;
	}

	public String getLaneID() {
		return LaneID;
	}

	public void setLaneID(String laneID) {
		LaneID = laneID;
	}

	public String getLaneType() {
		return LaneType;
	}

	public void setLaneType(String laneType) {
		LaneType = laneType;
	}

	public String getDirection() {
		return Direction;
	}

	public void setDirection(String direction) {
		Direction = direction;
	}

	public String getDirectionName() {
		return DirectionName;
	}

	public void setDirectionName(String directionName) {
		DirectionName = directionName;
	}

	public String getCarPlate() {
		return CarPlate;
	}

	public void setCarPlate(String carPlate) {
		CarPlate = carPlate;
	}

	public String getPlateConfidence() {
		return PlateConfidence;
	}

	public void setPlateConfidence(String plateConfidence) {
		// Kept as text. Any comparison against a numeric threshold needs a parse first, and a null
		// or non-numeric value fails that parse.
		PlateConfidence = plateConfidence;
	}

	public String getCharConfidence() {
		return CharConfidence;
	}

	public void setCharConfidence(String charConfidence) {
		CharConfidence = charConfidence;
	}

	public String getPlateType() {
		return PlateType;
	}

	public void setPlateType(String plateType) {
		PlateType = plateType;
	}

	public String getPlateColor() {
		return PlateColor;
	}

	public void setPlateColor(String plateColor) {
		PlateColor = plateColor;
	}

	public String getPlateNumber() {
		return PlateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		// A no-plate marker below zero arrives as text such as "-1", so it must be parsed before a
		// numeric comparison.
		PlateNumber = plateNumber;
	}

	public String getPlateCoincide() {
		return PlateCoincide;
	}

	public void setPlateCoincide(String plateCoincide) {
		PlateCoincide = plateCoincide;
	}

	public String getRearVehiclePlateID() {
		return RearVehiclePlateID;
	}

	public void setRearVehiclePlateID(String rearVehiclePlateID) {
		RearVehiclePlateID = rearVehiclePlateID;
	}

	public String getRearPlateConfidence() {
		return RearPlateConfidence;
	}

	public void setRearPlateConfidence(String rearPlateConfidence) {
		RearPlateConfidence = rearPlateConfidence;
	}

	public String getRearCharConfidence() {
		return RearCharConfidence;
	}

	public void setRearCharConfidence(String rearCharConfidence) {
		RearCharConfidence = rearCharConfidence;
	}

	public String getRearPlateColor() {
		return RearPlateColor;
	}

	public void setRearPlateColor(String rearPlateColor) {
		RearPlateColor = rearPlateColor;
	}

	public String getRearPlateType() {
		return RearPlateType;
	}

	public void setRearPlateType(String rearPlateType) {
		RearPlateType = rearPlateType;
	}

	public String getTriggerType() {
		return TriggerType;
	}

	public void setTriggerType(String triggerType) {
		TriggerType = triggerType;
	}

	public String getPicNumber() {
		return PicNumber;
	}

	public void setPicNumber(String picNumber) {
		PicNumber = picNumber;
	}

	/**
	 * Returns the stored list object itself, or null before setImages. Changes made through it
	 * change this vehicle's images.
	 */
	public List<Image> getImages() {
		return images;
	}

	public void setImages(List<Image> images) {
		// Keeps a reference to the caller's list rather than a copy, so later changes by the
		// caller show up here. For serialization the list and its entries must be serializable,
		// which Image is.
		this.images = images;
	}

	/**
	 * Returns "0" until a setter replaces it. The value is text and must be parsed before
	 * arithmetic.
	 */
	public String getVehicleSpeed() {
		return VehicleSpeed;
	}

	public void setVehicleSpeed(String vehicleSpeed) {
		// Accepts any string, including null, which replaces the "0" default.
		VehicleSpeed = vehicleSpeed;
	}

	public String getLimitedSpeed() {
		return LimitedSpeed;
	}

	public void setLimitedSpeed(String limitedSpeed) {
		// Any string is accepted, and null replaces the "0" default.
		LimitedSpeed = limitedSpeed;
	}

	public String getMarkedSpeed() {
		return MarkedSpeed;
	}

	public void setMarkedSpeed(String markedSpeed) {
		// Any string is accepted, and null replaces the "0" default.
		MarkedSpeed = markedSpeed;
	}

	/**
	 * Null until set, because the field has no initializer.
	 */
	public String getDriveStatus() {
		return DriveStatus;
	}

	public void setDriveStatus(String driveStatus) {
		DriveStatus = driveStatus;
	}

	public String getVehicleWeight() {
		return VehicleWeight;
	}

	public void setVehicleWeight(String vehicleWeight) {
		VehicleWeight = vehicleWeight;
	}

	public String getVehicleBrand() {
		return VehicleBrand;
	}

	public void setVehicleBrand(String vehicleBrand) {
		VehicleBrand = vehicleBrand;
	}

	public String getVehicleBody() {
		return VehicleBody;
	}

	public void setVehicleBody(String vehicleBody) {
		VehicleBody = vehicleBody;
	}

	public String getVehicleType() {
		return VehicleType;
	}

	public void setVehicleType(String vehicleType) {
		VehicleType = vehicleType;
	}

	public String getVehicleLength() {
		return VehicleLength;
	}

	public void setVehicleLength(String vehicleLength) {
		VehicleLength = vehicleLength;
	}

	public String getVehicleColor() {
		return VehicleColor;
	}

	public void setVehicleColor(String vehicleColor) {
		VehicleColor = vehicleColor;
	}

	public String getVehicleColorDept() {
		return VehicleColorDept;
	}

	public void setVehicleColorDept(String vehicleColorDept) {
		VehicleColorDept = vehicleColorDept;
	}

	public String getDressColor() {
		return DressColor;
	}

	public void setDressColor(String dressColor) {
		DressColor = dressColor;
	}

	public String getRedLightStartTime() {
		return RedLightStartTime;
	}

	public void setRedLightStartTime(String redLightStartTime) {
		RedLightStartTime = redLightStartTime;
	}

	public String getRedLightEndTime() {
		return RedLightEndTime;
	}

	public void setRedLightEndTime(String redLightEndTime) {
		RedLightEndTime = redLightEndTime;
	}

	public String getRedLightTime() {
		return RedLightTime;
	}

	public void setRedLightTime(String redLightTime) {
		RedLightTime = redLightTime;
	}

	public String getDealTag() {
		return DealTag;
	}

	public void setDealTag(String dealTag) {
		DealTag = dealTag;
	}

	public String getIdentifyStatus() {
		return IdentifyStatus;
	}

	public void setIdentifyStatus(String identifyStatus) {
		IdentifyStatus = identifyStatus;
	}

	public String getIdentifyTime() {
		return IdentifyTime;
	}

	public void setIdentifyTime(String identifyTime) {
		// Stored as given; the yyyymmddhhmmss layout is not checked.
		IdentifyTime = identifyTime;
	}

	public String getApplicationType() {
		return ApplicationType;
	}

	public void setApplicationType(String applicationType) {
		ApplicationType = applicationType;
	}

	public String getGlobalComposeFlag() {
		return GlobalComposeFlag;
	}

	public void setGlobalComposeFlag(String globalComposeFlag) {
		GlobalComposeFlag = globalComposeFlag;
	}

	/**
	 * Returns "0" until setPlateFlag is called.
	 */
	public String getPlateFlag() {
		return PlateFlag;
	}

	public void setPlateFlag(String plateFlag) {
		// No check limits the value to "0" or "1".
		PlateFlag = plateFlag;
	}

	@Override
	public String toString() {
		// Builds its text by reflection over every field, so added fields appear without edits
		// here. The images list is printed through each Image's toString, which includes its full
		// image data.
		return ToStringBuilder.reflectionToString(this);
	}
}
