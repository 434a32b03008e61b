/*
 * Holds one string, trfIds, set through the setter or the one-argument constructor; nothing here
 * splits or checks what it contains.
 */
package com.bravefen.client.ims.cooperlabsetup.bo.biopsy;

public class BiopsyRequest {
    private String trfIds;

    // Getter Methods

    public String getTrfIds() {
        return trfIds;
    }

    // Setter Methods

    public void setTrfIds(String trfIds) {
        this.trfIds = trfIds;
    }

    public BiopsyRequest() {
    }

    public BiopsyRequest(String trfIds) {
        this.trfIds = trfIds;
    }
}
