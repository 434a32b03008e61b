package com.bravefen.client.ims.cooperlabsetup.bo.biopsy;

/**
 * Body of POST /api/cooper-lab/uploadBiopsyOrderDocuments: the biopsy order whose documents go to the lab, and the
 * TRF they belong to.
 */
public class BiopsyOrderDocumentsRequest {

    private String biopsyOrderId;
    private String trfId;

    public String getBiopsyOrderId() {
        return biopsyOrderId;
    }

    public String getTrfId() {
        return trfId;
    }
}
