/*
 * Alarm record extending RecordCross with blackId and blackType; toString builds an
 * underscore-joined key of reversed time, inherited device, plate, lane, direction and plate color
 * and type values, then blackType and blackId, with a trailing underscore.
 */
package com.dalnofen.atms.cloud.db.entity;

import com.dalnofen.atms.cloud.db.utils.DateUtil;

public class RecordAlarm extends RecordCross {

	private static final long serialVersionUID = -7946032216208529019L;

	private String blackId;

	private String blackType;

	public String getBlackId() {
		return blackId;
	}

	public void setBlackId(String blackId) {
		this.blackId = blackId;
	}

	public String getBlackType() {
		return blackType;
	}

	public void setBlackType(String blackType) {
		this.blackType = blackType;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		Long dt = DateUtil.dateFormatToLong(getDatetime(), "yyyyMMddHHmmss");
		// Subtracting from Long.MAX_VALUE puts later times first: a value of 100 gives
		// 9223372036854775707 and 200 gives 9223372036854775607.
		sb.append(Long.MAX_VALUE - dt.longValue()).append("_")
				.append(getDeviceCode()).append("_").append(getPlateNum())
				.append("_").append(getLaneCode()).append("_")
				.append(getDirectionCode()).append("_")
				.append(getPlateColorCode()).append("_")
				.append(getPlateTypeCode()).append("_").append(blackType)
				.append("_").append(blackId).append("_");

		return sb.toString();
	}
}
