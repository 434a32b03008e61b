/*
 * Holds two string values read from the JSON keys "FreshTransfer" and "FreezeAllCycle", nested
 * under "CycleType" in SampleAndCenterInformation. Jackson builds it through the no-argument
 * constructor and the annotated setters.
 */
package com.bravefen.client.ims.cooperlabsetup.bo.biopsy;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CycleType {
    @JsonProperty("FreshTransfer")
    private String FreshTransfer;
    @JsonProperty("FreezeAllCycle")
    private String FreezeAllCycle;

    // Getter Methods

    public String getFreshTransfer() {
        return FreshTransfer;
    }

    public String getFreezeAllCycle() {
        return FreezeAllCycle;
    }

    // Setter Methods
    @JsonProperty("FreshTransfer")
    public void setFreshTransfer(String FreshTransfer) {
        this.FreshTransfer = FreshTransfer;
    }
    @JsonProperty("FreezeAllCycle")
    public void setFreezeAllCycle(String FreezeAllCycle) {
        this.FreezeAllCycle = FreezeAllCycle;
    }

    public CycleType() {
    }

    /**
     * Both arguments are plain strings and nothing links them, so both may be set at once.
     */
    public CycleType(String freshTransfer, String freezeAllCycle) {
        this.FreshTransfer = freshTransfer;
        this.FreezeAllCycle = freezeAllCycle;
    }
}
