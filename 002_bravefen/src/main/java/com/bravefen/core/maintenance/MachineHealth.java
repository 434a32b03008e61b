package com.bravefen.core.maintenance;

import com.bravefen.core.exceptions.maintenance.MaintenanceValidationException;

import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * The machine that the client runs on.
 */
public interface MachineHealth {

    /** The machine's address on its first interface with a hardware address, else the local host's. */
    InetAddress fetchIP() throws UnknownHostException, SocketException;

    /** The MAC address of the interface of the address, as hex pairs joined by '-'. */
    String fetchMacAddress(InetAddress ip) throws SocketException, MaintenanceValidationException;
}
