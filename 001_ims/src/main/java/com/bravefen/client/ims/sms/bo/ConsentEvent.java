package com.bravefen.client.ims.sms.bo;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * A patient's consent, given by answering "consent" in a thread.
 */
@Getter
@Setter
public class ConsentEvent {

    private String guid;
    private String meditabId;
    private boolean status;
    private Date consentDate;
}
