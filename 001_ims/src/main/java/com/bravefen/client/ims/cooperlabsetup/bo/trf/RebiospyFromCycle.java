package com.bravefen.client.ims.cooperlabsetup.bo.trf;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON of the lab's TRF (the trfMessageBody header): a rebiopsy: the earlier cycle's date and sample.
 */
public class RebiospyFromCycle {

    @JsonProperty("Date")
    private String Date;
    @JsonProperty("FromSampleID")
    private String FromSampleID;
    @JsonProperty("Value")
    private String Value;

    public void setDate(String Date) {
        this.Date = Date;
    }

    public void setFromSampleID(String FromSampleID) {
        this.FromSampleID = FromSampleID;
    }

    public void setValue(String Value) {
        this.Value = Value;
    }
}
