package com.bravefen.client.ims.cooperlabsetup.bo.trf;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON of the lab's TRF (the trfMessageBody header): mosaicism reported for a previous cycle.
 */
public class ReportMosaicismPreviousCycle {

    @JsonProperty("CycleDate")
    private String CycleDate;
    @JsonProperty("Value")
    private String Value;

    public void setCycleDate(String CycleDate) {
        this.CycleDate = CycleDate;
    }

    public void setValue(String Value) {
        this.Value = Value;
    }
}
