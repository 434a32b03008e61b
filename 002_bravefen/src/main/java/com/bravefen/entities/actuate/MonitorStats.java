package com.bravefen.entities.actuate;

import com.bravefen.constants.RestartStatus;

/**
 * The stats of the machine that a client runs on, as they are published to the machine monitor. Memory is in
 * bytes; the CPU load is the whole system's recent load between 0 and 1 (negative when the platform has none).
 */
public class MonitorStats {

    private final String hostName;
    private final String ipAddress;
    private final String macAddress;
    private final double cpuLoad;
    private final long totalMemory;
    private final long freeMemory;
    private RestartStatus appRestartStatus;

    public MonitorStats(final String hostName, final String ipAddress, final String macAddress, final double cpuLoad,
            final long totalMemory, final long freeMemory) {
        this.hostName = hostName;
        this.ipAddress = ipAddress;
        this.macAddress = macAddress;
        this.cpuLoad = cpuLoad;
        this.totalMemory = totalMemory;
        this.freeMemory = freeMemory;
    }

    public String getHostName() {
        return hostName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public double getCpuLoad() {
        return cpuLoad;
    }

    public long getTotalMemory() {
        return totalMemory;
    }

    public long getFreeMemory() {
        return freeMemory;
    }

    public RestartStatus getAppRestartStatus() {
        return appRestartStatus;
    }

    public void setAppRestartStatus(final RestartStatus appRestartStatus) {
        this.appRestartStatus = appRestartStatus;
    }
}
