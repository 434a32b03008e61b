/*
 * The donor section of the TRF: EggDonor is a nested object with its own Age and Value keys, while
 * the other two values are plain strings.
 */
package com.bravefen.client.ims.cooperlabsetup.bo.trf;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON of the lab's TRF (the trfMessageBody header): the donor gametes used.
 */
public class GameteDonorUsed {

    @JsonProperty("EggDonor")
    private EggDonor EggDonor;
    @JsonProperty("PGTInsuranceCoverage")
    private String PGTInsuranceCoverage;
    @JsonProperty("SpermDonor")
    private String SpermDonor;

    public void setEggDonor(EggDonor EggDonor) {
        this.EggDonor = EggDonor;
    }

    /**
     * The setter's mixed-case name does not change the key, which stays PGTInsuranceCoverage from
     * the field's annotation.
     */
    public void setPgtInsuranceCoverage(String PGTInsuranceCoverage) {
        this.PGTInsuranceCoverage = PGTInsuranceCoverage;
    }

    public void setSpermDonor(String SpermDonor) {
        this.SpermDonor = SpermDonor;
    }
}
