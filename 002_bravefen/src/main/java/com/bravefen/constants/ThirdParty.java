package com.bravefen.constants;

/**
 * Parties whose access tokens the client holds.
 */
public enum ThirdParty {
    MPS_IMS_SERVICE_TOKEN
}
