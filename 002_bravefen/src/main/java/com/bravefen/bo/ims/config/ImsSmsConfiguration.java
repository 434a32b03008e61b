package com.bravefen.bo.ims.config;

/**
 * A tenant's configuration of the SMS service.
 */
public class ImsSmsConfiguration {

    private Boolean isActive;

    public Boolean getIsActive() {
        return isActive;
    }
}
