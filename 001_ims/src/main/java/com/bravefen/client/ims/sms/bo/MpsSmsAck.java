package com.bravefen.client.ims.sms.bo;

import lombok.Getter;
import lombok.Setter;

/**
 * The answer to a new outbound SMS: the guid of the stored SMS, its thread and whether that thread is completed.
 */
@Getter
@Setter
public class MpsSmsAck extends MpsAck {

    private String threadGuid;
    private Boolean threadCompleted;
}
