package com.bravefen.client.ims.cooperlabsetup.bo.trf;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON of the lab's TRF (the trfMessageBody header): the anticipated cycle.
 */
public class AnticipatedCycle {

    @JsonProperty("FreezeAllCycle")
    private String FreezeAllCycle;

    public void setFreezeAllCycle(String FreezeAllCycle) {
        this.FreezeAllCycle = FreezeAllCycle;
    }
}
