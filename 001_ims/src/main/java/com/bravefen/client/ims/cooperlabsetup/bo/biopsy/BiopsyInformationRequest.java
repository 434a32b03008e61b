/*
 * The root of the biopsy sheet, filled only through its setters. With no getters, Jackson reads
 * the annotated private fields, whose JsonProperty names fix the capitalised JSON keys.
 */
package com.bravefen.client.ims.cooperlabsetup.bo.biopsy;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;

/**
 * The biopsy sheet that the genomics lab takes, as JSON in the biopsyMessageBody header.
 */
public class BiopsyInformationRequest {

    @JsonProperty("PatientInformation")
    private PatientInformation PatientInformation;
    @JsonProperty("SampleAndCenterInformation")
    private SampleAndCenterInformation SampleAndCenterInformation;
    /**
     * Holds one entry per biopsy sample; a list with no entries is written as an empty JSON array.
     */
    @JsonProperty("BiopsySampleInformations")
    private List<BiopsySampleInformation> BiopsySampleInformations;

    public void setPatientInformation(PatientInformation PatientInformation) {
        this.PatientInformation = PatientInformation;
    }

    public void setSampleAndCenterInformation(SampleAndCenterInformation SampleAndCenterInformation) {
        this.SampleAndCenterInformation = SampleAndCenterInformation;
    }

    public void setBiopsySampleInformations(List<BiopsySampleInformation> BiopsySampleInformations) {
        this.BiopsySampleInformations = BiopsySampleInformations;
    }
}
