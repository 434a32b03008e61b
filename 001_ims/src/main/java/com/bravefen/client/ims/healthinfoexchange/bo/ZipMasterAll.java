package com.bravefen.client.ims.healthinfoexchange.bo;

/**
 * A row of zip_master_all, the list of all zip codes (filled by the query's aliases).
 */
public class ZipMasterAll {

	private String zipId;
	private String city;
	private String state;
	private String county;

	public String getZipId() {
		return zipId;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getCounty() {
		return county;
	}
}
