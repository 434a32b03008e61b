/*
 * Holds the PGT-M block of the TRF as two nested objects, each written under its annotated key.
 */
package com.bravefen.client.ims.cooperlabsetup.bo.trf;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON of the lab's TRF (the trfMessageBody header): PGT-M.
 */
public class PGTM {

    @JsonProperty("PGTMOnly")
    private PgtmOnly PGTMOnly;
    @JsonProperty("AddingPGTA")
    private AddingPGTA AddingPGTA;

    /**
     * The setter's name differs in case from the key, but the JSON key comes from the field's
     * annotation.
     */
    public void setPgtmOnly(PgtmOnly PGTMOnly) {
        this.PGTMOnly = PGTMOnly;
    }

    public void setAddingPGTA(AddingPGTA AddingPGTA) {
        this.AddingPGTA = AddingPGTA;
    }
}
