/*
 * Holds the tests-ordered block of the TRF: four test-type objects, the other options object and
 * free-text comments, each written under its annotated key.
 */
package com.bravefen.client.ims.cooperlabsetup.bo.trf;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON of the lab's TRF (the trfMessageBody header): the tests ordered.
 */
public class TestInformation {

    @JsonProperty("PGTA")
    private PGTA PGTA;
    @JsonProperty("PGTComplete")
    private PGTComplete PGTComplete;
    @JsonProperty("PGTM")
    private PGTM PGTM;
    @JsonProperty("PGTSR")
    private PGTSR PGTSR;
    @JsonProperty("Other")
    private Other Other;
    /**
     * Free text, sent unchanged.
     */
    @JsonProperty("Comments")
    private String Comments;

    public void setPgta(PGTA PGTA) {
        this.PGTA = PGTA;
    }

    public void setPgtComplete(PGTComplete PGTComplete) {
        this.PGTComplete = PGTComplete;
    }

    public void setPgtm(PGTM PGTM) {
        this.PGTM = PGTM;
    }

    public void setPgtsr(PGTSR PGTSR) {
        this.PGTSR = PGTSR;
    }

    public void setOther(Other Other) {
        this.Other = Other;
    }

    public void setComments(String Comments) {
        this.Comments = Comments;
    }
}
