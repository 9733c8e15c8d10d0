/*
 * Holds one picture of a vehicle record: its link, index, type, size and data, all as Strings,
 * with getters, setters and a reflective toString.
 */
package com.dalnofen.atms.cloud.db.entity;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 图像信息<br>
 * 车辆信息中包含多个图像信息，该类为单个图片信息对象。<br>
 * 如碰到方法不适应，请修正。<br>
 */
public class Image implements Serializable{
	/**
	 * Kept fixed so that serialized images stay readable after recompiling. Changing it makes Java
	 * deserialization reject data written under the old value.
	 */
	private static final long serialVersionUID = -4820257882879301246L;

	/**
	 * 图像链接URL
	 */
	private String ImageURL;

    /**
     * 图像序号
     */
    private String ImageIndex;

    /**
     * 图像内容类型
     */
    private String ImageType;

    /**
     * 图像宽度
     */
    private String ImageWidth;

    /**
     * 图像高度
     */
    private String ImageHeight;

    /**
     * 图像数据
     */
    private String ImageData;
    
    public String getImageURL() {
		return ImageURL;
	}

	public void setImageURL(String imageURL) {
		ImageURL = imageURL;
	}

	public String getImageIndex() {
		return ImageIndex;
	}

	public void setImageIndex(String imageIndex) {
		ImageIndex = imageIndex;
	}

	public String getImageType() {
		return ImageType;
	}

	public void setImageType(String imageType) {
		ImageType = imageType;
	}

	public String getImageWidth() {
		// Width and height are text and must be parsed before any size arithmetic.
		return ImageWidth;
	}

	public void setImageWidth(String imageWidth) {
		ImageWidth = imageWidth;
	}

	public String getImageHeight() {
		return ImageHeight;
	}

	public void setImageHeight(String imageHeight) {
		ImageHeight = imageHeight;
	}

	public String getImageData() {
		return ImageData;
	}

	public void setImageData(String imageData) {
		// The image data is held as one String in whatever encoding the caller supplies.
		ImageData = imageData;
	}

	@Override
	public String toString(){
		// The reflective output includes ImageData in full, so a logged Image can be as large as
		// its picture data.
		return ToStringBuilder.reflectionToString(this);
	}
}
