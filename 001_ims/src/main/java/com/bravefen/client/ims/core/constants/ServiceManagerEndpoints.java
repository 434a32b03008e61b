package com.bravefen.client.ims.core.constants;

/**
 * This class is for initialization of endpoints for service manager services.
 */
abstract public class ServiceManagerEndpoints {
    /**
     * Throws so that even reflective instantiation fails; this class only holds constants.
     */
    private ServiceManagerEndpoints() {
        throw new IllegalStateException("Utility class");
    }

    public static final String SAVE_LAB_SETUP_DATA = "/lab-setup/save";
}
