/*
 * Holds the PGT-A block of the TRF: two string options and a Value, written by Jackson under the
 * annotated keys.
 */
package com.bravefen.client.ims.cooperlabsetup.bo.trf;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON of the lab's TRF (the trfMessageBody header): PGT-A.
 */
public class PGTA {

    @JsonProperty("PGTAwithMosaic")
    private String PGTAwithMosaic;
    @JsonProperty("PGTAwithoutMosaic")
    private String PGTAwithoutMosaic;
    /**
     * The Value key is written on its own, next to the two option keys, and nothing here ties it
     * to them.
     */
    @JsonProperty("Value")
    private String Value;

    public void setPGTAwithMosaic(String PGTAwithMosaic) {
        this.PGTAwithMosaic = PGTAwithMosaic;
    }

    public void setPGTAwithoutMosaic(String PGTAwithoutMosaic) {
        this.PGTAwithoutMosaic = PGTAwithoutMosaic;
    }

    public void setValue(String Value) {
        this.Value = Value;
    }
}
