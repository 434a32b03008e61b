package com.bravefen.client.ims.cooperlabsetup.bo.trf;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON of the lab's TRF (the trfMessageBody header): the egg donor and her age.
 */
public class EggDonor {

    @JsonProperty("Age")
    private String Age;
    @JsonProperty("Value")
    private String Value;

    public void setAge(String Age) {
        this.Age = Age;
    }

    public void setValue(String Value) {
        this.Value = Value;
    }
}
