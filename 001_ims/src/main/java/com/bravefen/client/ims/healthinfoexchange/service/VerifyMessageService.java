/*
 * Declares how a verification message is built as an N2N header and body and posted to the Meditab
 * server, with a success flag returned.
 */
package com.bravefen.client.ims.healthinfoexchange.service;

import com.bravefen.client.ims.healthinfoexchange.bo.VerificationMessageHeader;
import com.bravefen.client.ims.healthinfoexchange.bo.meditabserver.OutMessage;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.N2NBodyType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.N2NHeaderType;

import java.math.BigDecimal;

public interface VerifyMessageService {

    public N2NHeaderType buildVerifyMessageHeader(final VerificationMessageHeader verificationMessageHeader);

    public N2NBodyType buildVerifyMessageBody();

    /**
     * The Boolean result is boxed, and the server URL and timeout are passed with each call rather
     * than held by the service.
     */
    public Boolean postVerifyMessage(final OutMessage outMessage, final String meditabServerUrl, final Integer meditabServerTimeout, final BigDecimal ssCiReceiveMasterTranId);


}
