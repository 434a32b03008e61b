package com.bravefen.client.ims.cooperlabsetup.bo.biopsy;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON of the lab's biopsy sheet (the biopsyMessageBody header): another sample type.
 */
public class Other {

    @JsonProperty("OtherText")
    private String OtherText;
    @JsonProperty("Text")
    private String Text;

    public void setOtherText(String OtherText) {
        this.OtherText = OtherText;
    }

    public void setText(String Text) {
        this.Text = Text;
    }
}
