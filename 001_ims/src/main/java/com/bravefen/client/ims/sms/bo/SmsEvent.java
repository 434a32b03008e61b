package com.bravefen.client.ims.sms.bo;

import lombok.Getter;
import lombok.Setter;

/**
 * A change of one flag of a message or thread (read, completed, archived, pinned): its guid, the practice and the
 * new value.
 */
@Getter
@Setter
public class SmsEvent {

    private String guid;
    private String meditabId;
    private Boolean status;
}
