package com.bravefen.client.ims.healthinfoexchange.service;

import com.bravefen.bo.ims.config.HieConfiguration;
import com.bravefen.client.ims.healthinfoexchange.bo.HieReceivedRequestMessage;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.N2NMessage;

import java.math.BigDecimal;

/**
 * Applies a received clinical message: stores it or applies its reply to the sent message, and leaves on the
 * received request the tran id to report as processed or as failed.
 */
public interface ReceiveDocumentService {

	public void parse(N2NMessage n2nMessage, HieReceivedRequestMessage hieReceivedRequestMessage,
			BigDecimal receiveMasterTranId, HieConfiguration hieConfiguration, String routePath);
}
