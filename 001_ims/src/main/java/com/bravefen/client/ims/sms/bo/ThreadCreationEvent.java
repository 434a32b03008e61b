package com.bravefen.client.ims.sms.bo;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * A thread that an outbound SMS opened, with its details.
 */
@Getter
@Setter
public class ThreadCreationEvent {

    private String threadGuid;
    private boolean threadCreated;
    private Map<String, Object> threadDetails;
}
