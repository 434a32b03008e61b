package com.bravefen.client.ims.healthinfoexchange.repository;

import com.bravefen.client.ims.healthinfoexchange.bo.SurescriptsPrescriberMasterCI;

import java.math.BigDecimal;

/**
 * Writes of surescripts_prescriber_master_CI, the prescribers of the directory.
 */
public interface SurescriptsPrescriberMasterCiRepo {

	/**
	 * Overwrites the directory fields of the rows with the prescriber's SPI.
	 */
	public void updateByDoctorSpi(SurescriptsPrescriberMasterCI prescriberMasterCI);

	public void insert(SurescriptsPrescriberMasterCI prescriberMasterCI);

	public Integer getCountByDirectAddress(String directAddress);

	/**
	 * The id of the prescriber of the direct address, or null.
	 */
	public BigDecimal getMtTranId(String directAddress);
}
