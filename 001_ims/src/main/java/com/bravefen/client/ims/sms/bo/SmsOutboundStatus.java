package com.bravefen.client.ims.sms.bo;

import lombok.Getter;
import lombok.Setter;

/**
 * The delivery status of an outbound SMS as the Socket.IO clients are told of it, with the SMS's thread.
 */
@Getter
@Setter
public class SmsOutboundStatus {

    private String tenantId;
    private String guid;
    private String status;
    private String threadGuid;
}
