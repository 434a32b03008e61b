package com.bravefen.client.ims.cooperlabsetup.bo.trf;

/**
 * Body of POST /api/cooper-lab/newTrf: the IMS cycle ids, comma separated.
 */
public class NewTrfRequest {

    private String cycleIds;

    public String getCycleIds() {
        return cycleIds;
    }
}
