package com.bravefen.client.ims.cooperlabsetup.bo.trf;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The genomics lab's answer to a TRF, biopsy sheet or supplement document: the id of the TRF at the lab.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TRFResponse {

    private String trfid;

    public String getTrfid() {
        return trfid;
    }
}
