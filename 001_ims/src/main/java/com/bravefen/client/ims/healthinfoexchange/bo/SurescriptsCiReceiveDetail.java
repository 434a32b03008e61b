/*
 * Plain holder with a getter and setter for each of its five fields and no logic, so every value
 * is whatever the filler set, null included.
 */
package com.bravefen.client.ims.healthinfoexchange.bo;

import java.math.BigDecimal;

/**
 * An attachment of a received clinical message (row of surescripts_CI_receive_detail).
 */
public class SurescriptsCiReceiveDetail {

	/**
	 * BigDecimal, so compare with compareTo, since equals also checks scale: 1 and 1.0 are not
	 * equal under equals but compare as 0.
	 */
	private BigDecimal receiveTranId;
	private String fileName;
	private String fileType;
	private BigDecimal fileSize;
	private String filePath;

	public BigDecimal getReceiveTranId() {
		return receiveTranId;
	}

	public void setReceiveTranId(final BigDecimal receiveTranId) {
		this.receiveTranId = receiveTranId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(final String fileName) {
		this.fileName = fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(final String fileType) {
		this.fileType = fileType;
	}

	public BigDecimal getFileSize() {
		return fileSize;
	}

	public void setFileSize(final BigDecimal fileSize) {
		this.fileSize = fileSize;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(final String filePath) {
		this.filePath = filePath;
	}
}
