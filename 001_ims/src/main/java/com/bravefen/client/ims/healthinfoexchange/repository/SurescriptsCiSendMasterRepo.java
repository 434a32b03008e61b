package com.bravefen.client.ims.healthinfoexchange.repository;

import com.bravefen.client.ims.healthinfoexchange.bo.SurescriptsCiSendMaster;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * This Repository is for {@link SurescriptsCiSendMaster} queries
 *
 */
public interface SurescriptsCiSendMasterRepo {

	/**
	 * Sets status, file name and send time, and writes attempts into failed_count for the row with
	 * this tranId.
	 */
	public void update(String messageStatus, String messageStatusText, String fileName, Timestamp sendTime,
			BigDecimal tranId, BigDecimal attempts);

	/**
	 * Sets status and both message ids for the row with this tranId.
	 */
	public void update(String messageStatus, String messageStatusText, String messageId, String ssMessageId,
			BigDecimal tranId);

	public SurescriptsCiSendMaster get(BigDecimal tranId);
	
	/**
	 * Counts rows whose message_id or ss_messageid equals the given id.
	 */
	public Integer getCount(String ssMessageId);

	/**
	 * Updates the status of the message with the given message id
	 */
	public void update(String messageStatus, String messageStatusText, String messageId);

	/**
	 * Updates the receiver fax number, page count, status and type of the
	 * message with the given message id
	 */
	public void update(String receiverFaxNumber, BigDecimal numberOfPages, String messageStatus,
			String messageStatusText, String messageType, String messageId);

	/**
	 * Same as the six-argument update, but leaves receiver_faxNumber unchanged.
	 */
	public void update(BigDecimal numberOfPages, String messageStatus, String messageStatusText, String messageType,
			String messageId);
	
	/**
	 * Updates the status and receiver details of the message with the given
	 * message id
	 */
	public void updateReceiverDetails(SurescriptsCiSendMaster surescriptsCiSendMaster, String messageId);
}
