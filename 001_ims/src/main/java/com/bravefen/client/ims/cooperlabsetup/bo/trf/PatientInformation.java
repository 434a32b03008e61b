/*
 * Holds the patient and partner block of the TRF: personal details and contact details as strings,
 * a nested donor object and two PGT-A cycle flags. The caller fills it through setters. Jackson
 * then writes each private field under its annotated key, since there are no getters. Several
 * setter names differ in case from their keys (setDob for "DOB"), which does not change the
 * output.
 */
package com.bravefen.client.ims.cooperlabsetup.bo.trf;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON of the lab's TRF (the trfMessageBody header): the patient and partner; flags are "True"/"False", dates MM/dd/yyyy.
 */
public class PatientInformation {

    @JsonProperty("FirstName")
    private String FirstName;
    @JsonProperty("LastName")
    private String LastName;
    /**
     * The key written is "DOB", taken from this annotation, even though the setter is named
     * setDob.
     */
    @JsonProperty("DOB")
    private String DOB;
    @JsonProperty("Sex")
    private String Sex;
    /**
     * A string, not a boolean. Setting it to "False" does not clear the partner fields below; they
     * are written with whatever they hold.
     */
    @JsonProperty("PartnerExists")
    private String PartnerExists;
    @JsonProperty("PartnerFirstName")
    private String PartnerFirstName;
    @JsonProperty("PartnerLastName")
    private String PartnerLastName;
    @JsonProperty("PartnerDOB")
    private String PartnerDOB;
    @JsonProperty("PartnerSex")
    private String PartnerSex;
    @JsonProperty("Phone")
    private String Phone;
    @JsonProperty("Email")
    private String Email;
    @JsonProperty("Address")
    private String Address;
    @JsonProperty("City")
    private String City;
    @JsonProperty("State")
    private String State;
    @JsonProperty("PostalCode")
    private String PostalCode;
    /**
     * A nested object. Its fields are written inside this block under "GameteDonorUsed".
     */
    @JsonProperty("GameteDonorUsed")
    private GameteDonorUsed GameteDonorUsed;
    /**
     * This flag and PGTAMultipleCycles are independent strings, and nothing here stops both from
     * being set.
     */
    @JsonProperty("PGTASingleCycle")
    private String PGTASingleCycle;
    @JsonProperty("PGTAMultipleCycles")
    private String PGTAMultipleCycles;

    public void setFirstName(String FirstName) {
        this.FirstName = FirstName;
    }

    public void setLastName(String LastName) {
        this.LastName = LastName;
    }

    public void setDob(String DOB) {
        this.DOB = DOB;
    }

    public void setSex(String Sex) {
        this.Sex = Sex;
    }

    public void setPartnerExists(String PartnerExists) {
        this.PartnerExists = PartnerExists;
    }

    public void setPartnerFirstName(String PartnerFirstName) {
        this.PartnerFirstName = PartnerFirstName;
    }

    public void setPartnerLastName(String PartnerLastName) {
        this.PartnerLastName = PartnerLastName;
    }

    public void setPartnerDOB(String PartnerDOB) {
        this.PartnerDOB = PartnerDOB;
    }

    public void setPartnerSex(String PartnerSex) {
        this.PartnerSex = PartnerSex;
    }

    public void setPhone(String Phone) {
        this.Phone = Phone;
    }

    public void setEmail(String Email) {
        this.Email = Email;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public void setCity(String City) {
        this.City = City;
    }

    public void setState(String State) {
        this.State = State;
    }

    public void setPostalCode(String PostalCode) {
        this.PostalCode = PostalCode;
    }

    public void setGameteDonorUsed(GameteDonorUsed GameteDonorUsed) {
        this.GameteDonorUsed = GameteDonorUsed;
    }

    /**
     * The setter's lower-case spelling does not affect the key; "PGTASingleCycle" comes from the
     * field annotation.
     */
    public void setPgtasingleCycle(String PGTASingleCycle) {
        this.PGTASingleCycle = PGTASingleCycle;
    }

    public void setPgtamultipleCycles(String PGTAMultipleCycles) {
        this.PGTAMultipleCycles = PGTAMultipleCycles;
    }
}
