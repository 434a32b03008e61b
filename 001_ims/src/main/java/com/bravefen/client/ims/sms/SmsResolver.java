/*
 * Routes an SMS-service ImsMessage by its task to SmsService. The message data is first converted
 * by its type into MpsInboundSms or MpsOutboundStatus.
 */
package com.bravefen.client.ims.sms;

import com.bravefen.bo.common.flutter.MpsInboundSms;
import com.bravefen.bo.common.flutter.MpsOutboundStatus;
import com.bravefen.bo.ims.ImsMessage;
import com.bravefen.client.ims.config.datasource.TenantContext;
import com.bravefen.client.ims.sms.service.SmsService;
import com.bravefen.constants.ImsServices;
import com.bravefen.core.bo.MpsMessage;
import com.bravefen.core.resolver.AbstractTaskResolver;
import com.bravefen.core.util.LF;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Resolver of the SMS service: an SMS that central received for the tenant, and the delivery status of an SMS that
 * the tenant sent.
 */
@Service(value = "smsResolver")
public class SmsResolver extends AbstractTaskResolver {

    private static final Logger log = LoggerFactory.getLogger(SmsResolver.class);
    private static final String SERVICE = ImsServices.SMS_SERVICE.toString();

    @Autowired
    private SmsService smsService;

    @Override
    public MpsMessage resolve(MpsMessage message) {
        ImsMessage imsMessage = (ImsMessage) message;
        String type = imsMessage.getType();
        Object data = imsMessage.getData();
        try {
            // LF.format receives the tenant id and service name; the {} placeholders are filled
            // from the log arguments.
            log.info(LF.format("Inside {} and trying to switch to task: {}", TenantContext.getTenantId(), SERVICE), this.getClass().getName(), imsMessage.getImsTask());
            switch (imsMessage.getImsTask()) {
                case INBOUND_SMS:
                    // The conversion through getData can throw IllegalArgumentException; the catch
                    // below logs it with the type.
                    smsService.receiveInboundSms(super.getData(type, data, MpsInboundSms.class));
                    break;
                case OUTBOUND_SMS_STATUS:
                    smsService.handleOutboundSmsStatus(super.getData(type, data, MpsOutboundStatus.class));
                    break;
                // An unknown task is only logged; nothing is thrown.
                default:
                    log.error(LF.format("No case found for the corresponding request {}", TenantContext.getTenantId(), SERVICE), imsMessage.getImsTask());
            }
        } catch (IllegalArgumentException e) {
            // The catch covers the whole switch, so an IllegalArgumentException from the service
            // call is also logged here and not rethrown.
            log.error(LF.format("Could not read the {} data: {}", TenantContext.getTenantId(), SERVICE), type, e.getMessage());
        }
        // Always null: this resolver produces no reply message.
        return null;
    }
}
