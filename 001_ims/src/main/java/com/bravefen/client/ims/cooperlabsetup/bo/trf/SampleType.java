package com.bravefen.client.ims.cooperlabsetup.bo.trf;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON of the lab's TRF (the trfMessageBody header): the sample type of the specimen.
 */
public class SampleType {

    @JsonProperty("Trophectoderm")
    private String Trophectoderm;
    @JsonProperty("RebiopsyFromCycle")
    private RebiospyFromCycle RebiopsyFromCycle;

    public void setTrophectoderm(String Trophectoderm) {
        this.Trophectoderm = Trophectoderm;
    }

    public void setRebiopsyFromCycle(RebiospyFromCycle RebiopsyFromCycle) {
        this.RebiopsyFromCycle = RebiopsyFromCycle;
    }
}
