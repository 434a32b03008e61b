/*
 * Plain holder with a getter and setter for each of its six fields and no logic;
 * PrescriberDownloadRepo.insert takes a whole instance of it.
 */
package com.bravefen.client.ims.healthinfoexchange.bo;

import java.util.Date;

/**
 * A row of zip_master, the practice's zip codes.
 */
public class ZipMaster {

	private String srNo;
	/**
	 * A String, so a code such as "01234" keeps its leading zero, which a numeric type would
	 * reduce to 1234.
	 */
	private String zipId;
	private String city;
	private String state;
	private String county;
	private Date createdDt;

	public String getSrNo() {
		return srNo;
	}

	public void setSrNo(final String srNo) {
		this.srNo = srNo;
	}

	public String getZipId() {
		return zipId;
	}

	public void setZipId(final String zipId) {
		this.zipId = zipId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(final String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(final String state) {
		this.state = state;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(final String county) {
		this.county = county;
	}

	public Date getCreatedDt() {
		return createdDt;
	}

	public void setCreatedDt(final Date createdDt) {
		this.createdDt = createdDt;
	}
}
