/*
 * Serializable base for record classes such as RecordCross, with no members of its own.
 */
package com.dalnofen.atms.cloud.db.entity;

import java.io.Serializable;

/**
 * 记录基类；发布器以各记录的 toString() 作为行键
 */
public abstract class RecordEntity implements Serializable {
	private static final long serialVersionUID = 8130651447127447041L;
}
