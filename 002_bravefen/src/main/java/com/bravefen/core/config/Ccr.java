package com.bravefen.core.config;

import com.google.auth.oauth2.GoogleCredentials;
import org.springframework.stereotype.Component;

/**
 * Holds the cloud credentials that the service manager hands over at start-up.
 */
@Component
public class Ccr {

    private GoogleCredentials cr;

    public GoogleCredentials getCr() {
        return cr;
    }

    public void setCr(final GoogleCredentials cr) {
        this.cr = cr;
    }
}
