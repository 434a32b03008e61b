package com.bravefen.core.maintenance;

import com.bravefen.core.exceptions.maintenance.MaintenanceValidationException;
import com.bravefen.entities.actuate.MonitorStats;

import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * The identity and the stats of the machine that a client runs on.
 */
public interface MachineHealth {

    MonitorStats fetchMachineStats();

    InetAddress fetchIP() throws UnknownHostException, SocketException;

    String fetchMacAddress(InetAddress ip) throws SocketException, MaintenanceValidationException;
}
