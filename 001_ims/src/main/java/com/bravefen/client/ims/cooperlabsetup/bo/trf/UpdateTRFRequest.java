package com.bravefen.client.ims.cooperlabsetup.bo.trf;

/**
 * Body of POST /api/cooper-lab/updateTrf: the TRF ids, comma separated.
 */
public class UpdateTRFRequest {

    private String trfIds;

    public String getTrfIds() {
        return trfIds;
    }
}
