package com.bravefen.client.ims.sms.bo;

import lombok.Getter;
import lombok.Setter;

/**
 * A thread marked read; with option 1 every message of the thread is marked read too.
 */
@Getter
@Setter
public class ThreadReadEvent {

    private String guid;
    private String meditabId;
    private int option;
}
