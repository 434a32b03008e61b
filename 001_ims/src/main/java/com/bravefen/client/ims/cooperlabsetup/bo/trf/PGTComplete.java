/*
 * Holds the PGT complete block of the TRF as strings that Jackson writes under the annotated keys.
 * The keys are taken exactly as annotated, casing included.
 */
package com.bravefen.client.ims.cooperlabsetup.bo.trf;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON of the lab's TRF (the trfMessageBody header): PGT complete.
 */
public class PGTComplete {

    /**
     * This key is spelled "Sendparentalkitstoclinic", while the next one capitalizes its words.
     * Each must stay exactly as written, so don't make their casing match.
     */
    @JsonProperty("Sendparentalkitstoclinic")
    private String Sendparentalkitstoclinic;
    @JsonProperty("SendParentalKitstoPatientPartner")
    private String SendParentalKitstoPatientPartner;
    @JsonProperty("PGTAviaPGTaiSMwithMosaic")
    private String PGTAviaPGTaiSMwithMosaic;
    @JsonProperty("PGTAviaPGTaiSMwithoutMosaic")
    private String PGTAviaPGTaiSMwithoutMosaic;
    @JsonProperty("Value")
    private String Value;

    public void setSendparentalkitstoclinic(String Sendparentalkitstoclinic) {
        this.Sendparentalkitstoclinic = Sendparentalkitstoclinic;
    }

    public void setSendParentalKitstoPatientPartner(String SendParentalKitstoPatientPartner) {
        this.SendParentalKitstoPatientPartner = SendParentalKitstoPatientPartner;
    }

    public void setPGTAviaPGTaiSMwithMosaic(String PGTAviaPGTaiSMwithMosaic) {
        this.PGTAviaPGTaiSMwithMosaic = PGTAviaPGTaiSMwithMosaic;
    }

    public void setPGTAviaPGTaiSMwithoutMosaic(String PGTAviaPGTaiSMwithoutMosaic) {
        this.PGTAviaPGTaiSMwithoutMosaic = PGTAviaPGTaiSMwithoutMosaic;
    }

    public void setValue(String Value) {
        this.Value = Value;
    }
}
