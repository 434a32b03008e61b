package com.bravefen.client.ims.sms.bo;

import lombok.Getter;
import lombok.Setter;

/**
 * An SMS that an IMS user writes in a Socket.IO client: the practice it is sent for, the patient's number and the
 * text. The source number is filled in from the tenant's SMS number.
 */
@Getter
@Setter
public class ImsChatSms {

    private String meditabId;
    private String source;
    private String destination;
    private String message;
}
