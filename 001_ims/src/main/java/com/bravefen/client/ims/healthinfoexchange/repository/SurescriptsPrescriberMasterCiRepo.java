package com.bravefen.client.ims.healthinfoexchange.repository;

import com.bravefen.client.ims.healthinfoexchange.bo.SurescriptsPrescriberMasterCI;

/**
 * Writes of surescripts_prescriber_master_CI, the prescribers of the directory.
 */
public interface SurescriptsPrescriberMasterCiRepo {

	/**
	 * Overwrites the directory fields of the rows with the prescriber's SPI.
	 */
	public void updateByDoctorSpi(SurescriptsPrescriberMasterCI prescriberMasterCI);

	public void insert(SurescriptsPrescriberMasterCI prescriberMasterCI);
}
