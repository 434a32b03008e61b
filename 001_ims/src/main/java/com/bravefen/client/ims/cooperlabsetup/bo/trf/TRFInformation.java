package com.bravefen.client.ims.cooperlabsetup.bo.trf;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The TRF that the genomics lab takes, as JSON in the trfMessageBody header.
 */
public class TRFInformation {

    @JsonProperty("TRF")
    private TRF TRF;

    public void setTrf(TRF TRF) {
        this.TRF = TRF;
    }
}
