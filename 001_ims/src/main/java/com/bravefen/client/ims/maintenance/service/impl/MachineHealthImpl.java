/*
 * Collects the machine's host name, IP and MAC address through AuthenticateApplication's lookups,
 * then adds the CPU load and total and free memory from the JVM's operating system bean, all in
 * one MonitorStats. A failed address lookup is logged and only the address fields are left null,
 * so the stats are still returned.
 */
package com.bravefen.client.ims.maintenance.service.impl;

import com.bravefen.client.ims.config.AuthenticateApplication;
import com.bravefen.core.exceptions.maintenance.MaintenanceValidationException;
import com.bravefen.core.maintenance.MachineHealth;
import com.bravefen.core.util.LF;
import com.bravefen.entities.actuate.MonitorStats;
import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * The machine that the client runs on: its address and MAC address, found by the licence check's own lookups
 * (AuthenticateApplication), and its stats.
 */
@Service
public class MachineHealthImpl implements MachineHealth {

	private static final Logger log = LoggerFactory.getLogger(MachineHealthImpl.class);

	private final AuthenticateApplication authenticateApplication;

	public MachineHealthImpl(final AuthenticateApplication authenticateApplication) {
		this.authenticateApplication = authenticateApplication;
	}

	@Override
	public MonitorStats fetchMachineStats() {
		String hostName = null;
		String ipAddress = null;
		String macAddress = null;
		try {
			// If fetchIP throws, the host name, IP and MAC all stay null. If only the MAC lookup
			// fails, the host name and IP are already set and are kept.
			final InetAddress ip = fetchIP();
			hostName = ip.getHostName();
			ipAddress = ip.getHostAddress();
			macAddress = fetchMacAddress(ip);
		} catch (UnknownHostException | SocketException | MaintenanceValidationException e) {
			log.error(LF.format("Unable to fetch the address of the machine: {}"), e.getMessage());
		}
		// The cast needs the com.sun.management variant of the bean. getCpuLoad gives a fraction
		// from 0.0 to 1.0, or a negative value when the load is not available.
		final OperatingSystemMXBean os = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		return new MonitorStats(hostName, ipAddress, macAddress, os.getCpuLoad(), os.getTotalMemorySize(),
				os.getFreeMemorySize());
	}

	@Override
	public InetAddress fetchIP() throws UnknownHostException, SocketException {
		return authenticateApplication.fetchIP();
	}

	@Override
	public String fetchMacAddress(final InetAddress ip) throws SocketException, MaintenanceValidationException {
		return authenticateApplication.fetchMacAddress(ip);
	}
}
