package com.bravefen.core;

import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * The environment of the machine that the client runs on. The product key is the tenant pool id. The profile and
 * the Pub/Sub switch are read statically, since they are needed before the context starts.
 */
@Component
public class MpsEnvironments {

    public static final String IS_PUBSUB_ENABLED = read("IS_PUBSUB_ENABLED", "true");

    private static final String PROFILE = read("MPS_PROFILE", "dev");

    private final Environment environment;

    public MpsEnvironments(final Environment environment) {
        this.environment = environment;
    }

    public static String profile() {
        return PROFILE;
    }

    public String getTenantPoolId() {
        return environment.getProperty("MPS_PRODUCT_KEY");
    }

    public String[] getActiveProfile() {
        return environment.getActiveProfiles();
    }

    private static String read(final String name, final String defaultValue) {
        final String value = System.getenv(name);
        return value == null ? defaultValue : value;
    }
}
