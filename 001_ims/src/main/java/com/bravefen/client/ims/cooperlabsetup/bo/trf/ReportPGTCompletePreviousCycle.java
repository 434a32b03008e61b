package com.bravefen.client.ims.cooperlabsetup.bo.trf;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON of the lab's TRF (the trfMessageBody header): PGT complete reported for a previous cycle.
 */
public class ReportPGTCompletePreviousCycle {

    @JsonProperty("PGTCycleDate")
    private String PGTCycleDate;
    @JsonProperty("Value")
    private String Value;

    public void setPGTCycleDate(String PGTCycleDate) {
        this.PGTCycleDate = PGTCycleDate;
    }

    public void setValue(String Value) {
        this.Value = Value;
    }
}
