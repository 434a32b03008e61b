package com.bravefen.client.ims.cooperlabsetup.bo.trf;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON of the lab's TRF (the trfMessageBody header): PGT-M only, with its gene.
 */
public class PgtmOnly {

    @JsonProperty("SpecifyGene")
    private String SpecifyGene;
    @JsonProperty("Value")
    private String Value;

    public void setSpecifyGene(String SpecifyGene) {
        this.SpecifyGene = SpecifyGene;
    }

    public void setValue(String Value) {
        this.Value = Value;
    }
}
