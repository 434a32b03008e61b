package com.bravefen.client.ims.sms.bo;

import lombok.Getter;
import lombok.Setter;

/**
 * The answer to a Socket.IO client's event: the guid it was about, and whether it failed and why.
 */
@Getter
@Setter
public class MpsAck {

    private String guid;
    private boolean error;
    private String errorMessage;
}
