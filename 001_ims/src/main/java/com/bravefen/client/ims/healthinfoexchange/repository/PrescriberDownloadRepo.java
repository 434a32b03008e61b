package com.bravefen.client.ims.healthinfoexchange.repository;

import com.bravefen.client.ims.healthinfoexchange.bo.ZipMaster;
import com.bravefen.client.ims.healthinfoexchange.bo.ZipMasterAll;

import java.util.List;

/**
 * Queries of the prescriber directory download on doctor_office_master, zip_master and zip_master_all.
 */
public interface PrescriberDownloadRepo {

	/**
	 * The SPIs of the offices' doctors whose prescriber is not yet in surescripts_prescriber_master_CI.
	 */
	public List<String> getDoctorOfficeMasters();

	/**
	 * The SPIs of the prescribers already in surescripts_prescriber_master_CI.
	 */
	public List<String> getSpisFromPrescriberMasterCi();

	/**
	 * Sets the direct address of the office rows of the doctor with this SPI.
	 */
	public void updateDoctorOfficeMaster(String directAddress, String spi);

	public void insert(ZipMaster zipMaster);

	public Integer getCountZipMaster(String zip);

	public Integer getCountZipMasterAll(String zip);

	public ZipMasterAll getZipMasterAll(String zip);
}
