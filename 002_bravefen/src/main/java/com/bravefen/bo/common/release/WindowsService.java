/*
 * Immutable holder of a service's display name, image path, service name and start type, all set
 * once by the constructor.
 */
package com.bravefen.bo.common.release;

/**
 * A Windows service as its registry key describes it.
 */
public class WindowsService {

    private final String displayName;
    private final String imagePath;
    private final String serviceName;
    private final String startType;

    public WindowsService(String displayName, String imagePath, String serviceName, String startType) {
        this.displayName = displayName;
        this.imagePath = imagePath;
        this.serviceName = serviceName;
        this.startType = startType;
    }
}
