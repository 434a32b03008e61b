/*
 * Holds the medical history block of the TRF as strings set by the caller and written by Jackson
 * under the annotated keys. It has no getters, so the annotations alone expose the private fields.
 */
package com.bravefen.client.ims.cooperlabsetup.bo.trf;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON of the lab's TRF (the trfMessageBody header): the medical history.
 */
public class MedicalHistory {

    /**
     * The counts are strings, so a caller that sets "2" gets "2" in quotes in the JSON, not the
     * number 2.
     */
    @JsonProperty("PreviousConceptions")
    private String PreviousConceptions;
    @JsonProperty("PreviousMiscarriages")
    private String PreviousMiscarriages;
    @JsonProperty("PreviousDeliveries")
    private String PreviousDeliveries;
    @JsonProperty("PreviousIVFCycles")
    private String PreviousIVFCycles;
    @JsonProperty("PrimaryDiagnosis")
    private String PrimaryDiagnosis;
    @JsonProperty("MaleFactorInfertility")
    private String MaleFactorInfertility;

    public void setPreviousConceptions(String PreviousConceptions) {
        this.PreviousConceptions = PreviousConceptions;
    }

    public void setPreviousMiscarriages(String PreviousMiscarriages) {
        this.PreviousMiscarriages = PreviousMiscarriages;
    }

    public void setPreviousDeliveries(String PreviousDeliveries) {
        this.PreviousDeliveries = PreviousDeliveries;
    }

    public void setPreviousIVFCycles(String PreviousIVFCycles) {
        this.PreviousIVFCycles = PreviousIVFCycles;
    }

    public void setPrimaryDiagnosis(String PrimaryDiagnosis) {
        this.PrimaryDiagnosis = PrimaryDiagnosis;
    }

    public void setMaleFactorInfertility(String MaleFactorInfertility) {
        this.MaleFactorInfertility = MaleFactorInfertility;
    }
}
