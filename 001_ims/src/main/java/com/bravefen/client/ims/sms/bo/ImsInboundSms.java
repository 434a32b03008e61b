package com.bravefen.client.ims.sms.bo;

import java.util.Date;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * An inbound SMS as the Socket.IO clients are told of it, with its thread and, when the SMS opened a new thread,
 * that thread's details.
 */
@Getter
@Setter
public class ImsInboundSms {

    private Date messageDate;
    private String source;
    private String destination;
    private String message;
    private String messageGuid;
    private String threadGuid;
    private Boolean threadCompleted;
    private boolean threadCreated;
    private Map<String, Object> threadDetails;
}
