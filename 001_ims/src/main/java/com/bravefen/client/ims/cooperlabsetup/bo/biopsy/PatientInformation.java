/*
 * Holds the patient and partner fields of the biopsy sheet, set one by one. Jackson writes each
 * under the key named in the field's JsonProperty, so renaming a field leaves its JSON key
 * unchanged.
 */
package com.bravefen.client.ims.cooperlabsetup.bo.biopsy;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON of the lab's biopsy sheet (the biopsyMessageBody header): the patient and partner.
 */
public class PatientInformation {

    @JsonProperty("PatientID")
    private String PatientID;
    @JsonProperty("FirstName")
    private String FirstName;
    @JsonProperty("LastName")
    private String LastName;
    /**
     * Both dates are held as strings, so the JSON carries whatever text the caller sets; no date
     * formatting is applied here.
     */
    @JsonProperty("DOB")
    private String DOB;
    @JsonProperty("PartnerName")
    private String PartnerName;
    @JsonProperty("PartnerDOB")
    private String PartnerDOB;

    public void setPatientID(String PatientID) {
        this.PatientID = PatientID;
    }

    public void setFirstName(String FirstName) {
        this.FirstName = FirstName;
    }

    public void setLastName(String LastName) {
        this.LastName = LastName;
    }

    public void setDOB(String DOB) {
        this.DOB = DOB;
    }

    public void setPartnerName(String PartnerName) {
        this.PartnerName = PartnerName;
    }

    public void setPartnerDOB(String PartnerDOB) {
        this.PartnerDOB = PartnerDOB;
    }
}
