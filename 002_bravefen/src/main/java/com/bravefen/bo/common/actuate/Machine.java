package com.bravefen.bo.common.actuate;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * The machine that a client runs on, as it is posted for validation.
 */
public class Machine {

    private final String hostName;
    private final String macAddress;
    private final String ipAddress;
    private final String os;

    public Machine(final String hostName, final String macAddress, final String ipAddress, final String os) {
        this.hostName = hostName;
        this.macAddress = macAddress;
        this.ipAddress = ipAddress;
        this.os = os;
    }

    public String getHostName() {
        return hostName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getOs() {
        return os;
    }

    /** The IP address (not posted again). */
    @JsonIgnore
    public String getIp() {
        return ipAddress;
    }

    /** The host name (not posted again). */
    @JsonIgnore
    public String getName() {
        return hostName;
    }
}
