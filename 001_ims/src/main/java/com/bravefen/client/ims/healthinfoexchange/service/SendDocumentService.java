/*
 * Declares how outgoing health-information-exchange messages are built and tracked. An N2N header
 * is built from provider and email-body data, and an N2N body is built from the email body, its
 * recipients, a patient document path, a route path and a transaction id. An extended status from
 * the server is then applied to a list of processed Rx messages, and each message is updated with
 * a status, the server time and free text.
 */
package com.bravefen.client.ims.healthinfoexchange.service;

import com.bravefen.client.ims.healthinfoexchange.bo.PrCiEmailBody;
import com.bravefen.client.ims.healthinfoexchange.bo.PrCiEmailInformation;
import com.bravefen.client.ims.healthinfoexchange.bo.PrCiProviderInformation;
import com.bravefen.client.ims.healthinfoexchange.bo.meditabserver.ExtendedStatus;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.N2NBodyType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.N2NHeaderType;
import com.bravefen.client.ims.surescript.bo.ProcessedRxMessage;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public interface SendDocumentService {

    public N2NHeaderType buildN2NHeaderType(final PrCiProviderInformation prCiProviderInformation, final PrCiEmailBody prCiEmailBody);

    /**
     * Implementations may throw IOException while building the body, so callers must handle a
     * failed build.
     */
    public N2NBodyType  buildN2NBodyType(final PrCiEmailBody prCiEmailBody, final List<PrCiEmailInformation> prCiEmailInformations,
                                         final String patientDocumentPath, final String routePath, final BigDecimal tranId) throws IOException;

    public void processExtendedStatus(final ExtendedStatus extendedStatus, final List<ProcessedRxMessage> processedRxMessages);

    /**
     * The status, the server time and the optional free-text detail are recorded on one processed
     * Rx message; processExtendedStatus takes the whole batch.
     */
    public void updateMessage(final String status, final ProcessedRxMessage processedRxMessage, final Date serverTime, final String messageStatusFreeText);
}
