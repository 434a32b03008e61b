package com.bravefen.client.ims.healthinfoexchange.repository;

import com.bravefen.client.ims.healthinfoexchange.bo.SurescriptsCiReceiveMaster;

import java.math.BigDecimal;

/**
 * Writes of surescripts_CI_receive_master, the received clinical messages.
 */
public interface SurescriptsCiReceiveMasterRepo {

	/**
	 * Inserts the message's header: sender, recipient, software and times.
	 */
	public void insert(SurescriptsCiReceiveMaster surescriptsCiReceiveMaster);

	/**
	 * Sets the subject, the texts and the patient of the row with the message's tran id.
	 */
	public void updateDocumentBodyInformation(SurescriptsCiReceiveMaster surescriptsCiReceiveMaster);

	public void updateStatus(String messageStatus, BigDecimal tranId);
}
