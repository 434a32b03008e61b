/*
 * Holds the donor-gamete answer as two separate string keys, DonorGameteUsedNo and
 * DonorGameteUsedYes, plus EggSpermAge, read from the "DonorGameteUsed" object inside
 * SampleAndCenterInformation. The yes and no values are stored independently, so nothing here
 * stops both, or neither, from being set.
 */
package com.bravefen.client.ims.cooperlabsetup.bo.biopsy;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DonorGameteUsed {
    @JsonProperty("DonorGameteUsedNo")
    private String DonorGameteUsedNo;
    @JsonProperty("DonorGameteUsedYes")
    private String DonorGameteUsedYes;
    /**
     * EggSpermAge is a string here, but the matching field in ImsBiopsyPatientInformation is an
     * Integer, so copying between them requires parsing it.
     */
    @JsonProperty("EggSpermAge")
    private String EggSpermAge;

    // Getter Methods

    public String getDonorGameteUsedNo() {
        return DonorGameteUsedNo;
    }

    public String getDonorGameteUsedYes() {
        return DonorGameteUsedYes;
    }

    public String getEggSpermAge() {
        return EggSpermAge;
    }

    // Setter Methods
    @JsonProperty("DonorGameteUsedNo")
    public void setDonorGameteUsedNo(String DonorGameteUsedNo) {
        this.DonorGameteUsedNo = DonorGameteUsedNo;
    }
    @JsonProperty("DonorGameteUsedYes")
    public void setDonorGameteUsedYes(String DonorGameteUsedYes) {
        this.DonorGameteUsedYes = DonorGameteUsedYes;
    }
    @JsonProperty("EggSpermAge")
    public void setEggSpermAge(String EggSpermAge) {
        this.EggSpermAge = EggSpermAge;
    }

    public DonorGameteUsed() {
    }

    public DonorGameteUsed(String donorGameteUsedNo, String donorGameteUsedYes, String eggSpermAge) {
        this.DonorGameteUsedNo = donorGameteUsedNo;
        this.DonorGameteUsedYes = donorGameteUsedYes;
        this.EggSpermAge = eggSpermAge;
    }
}
