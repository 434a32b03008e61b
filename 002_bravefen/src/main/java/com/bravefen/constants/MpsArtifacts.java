package com.bravefen.constants;

/**
 * The deployable artifacts whose running version is reported to the service manager.
 */
public enum MpsArtifacts {
    IMS_SERVICE_CLIENT
}
