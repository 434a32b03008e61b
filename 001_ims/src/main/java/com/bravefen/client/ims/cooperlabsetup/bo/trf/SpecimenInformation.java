/*
 * Holds the specimen block of the TRF: two strings and a nested sample type object, each written
 * under its annotated key.
 */
package com.bravefen.client.ims.cooperlabsetup.bo.trf;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON of the lab's TRF (the trfMessageBody header): the specimen.
 */
public class SpecimenInformation {

    /**
     * The key is spelled exactly "EstimatedEggRetrivalDate", so keep that spelling when matching
     * or renaming.
     */
    @JsonProperty("EstimatedEggRetrivalDate")
    private String EstimatedEggRetrivalDate;
    @JsonProperty("ReasonforTestingReferral")
    private String ReasonforTestingReferral;
    @JsonProperty("SampleType")
    private SampleType SampleType;

    public void setEstimatedEggRetrivalDate(String EstimatedEggRetrivalDate) {
        this.EstimatedEggRetrivalDate = EstimatedEggRetrivalDate;
    }

    public void setReasonforTestingReferral(String ReasonforTestingReferral) {
        this.ReasonforTestingReferral = ReasonforTestingReferral;
    }

    public void setSampleType(SampleType SampleType) {
        this.SampleType = SampleType;
    }
}
