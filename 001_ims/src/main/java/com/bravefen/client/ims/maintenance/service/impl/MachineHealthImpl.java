package com.bravefen.client.ims.maintenance.service.impl;

import com.bravefen.core.exceptions.maintenance.MaintenanceValidationException;
import com.bravefen.core.maintenance.MachineHealth;
import com.bravefen.core.util.LF;
import com.bravefen.entities.actuate.MonitorStats;
import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * The machine that the client runs on: its address and MAC address (found as at the licence check) and its stats.
 */
@Service
public class MachineHealthImpl implements MachineHealth {

	private static final Logger log = LoggerFactory.getLogger(MachineHealthImpl.class);

	@Override
	public MonitorStats fetchMachineStats() {
		String hostName = null;
		String ipAddress = null;
		String macAddress = null;
		try {
			final InetAddress ip = fetchIP();
			hostName = ip.getHostName();
			ipAddress = ip.getHostAddress();
			macAddress = fetchMacAddress(ip);
		} catch (UnknownHostException | SocketException | MaintenanceValidationException e) {
			log.error(LF.format("Unable to fetch the address of the machine: {}"), e.getMessage());
		}
		final OperatingSystemMXBean os = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		return new MonitorStats(hostName, ipAddress, macAddress, os.getCpuLoad(), os.getTotalMemorySize(),
				os.getFreeMemorySize());
	}

	/**
	 * The first address of an interface with a hardware address that is short enough to be IPv4; the local host
	 * when there is none.
	 */
	@Override
	public InetAddress fetchIP() throws UnknownHostException, SocketException {
		final Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
		while (networkInterfaces.hasMoreElements()) {
			final NetworkInterface networkInterface = networkInterfaces.nextElement();
			final Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
			while (addresses.hasMoreElements()) {
				final InetAddress address = addresses.nextElement();
				if (null != address && null != networkInterface.getHardwareAddress()
						&& address.getHostAddress().length() <= 15) {
					return address;
				}
			}
		}
		return InetAddress.getLocalHost();
	}

	/**
	 * The MAC address of the interface that owns the address, as upper-case hex pairs joined by '-'.
	 */
	@Override
	public String fetchMacAddress(final InetAddress ip) throws SocketException, MaintenanceValidationException {
		final NetworkInterface network = NetworkInterface.getByInetAddress(ip);
		if (Objects.isNull(network) || Objects.isNull(network.getHardwareAddress())) {
			throw new MaintenanceValidationException(
					"The networkInterface object or the MacAddress cannot be fetched for the IPAddress: "
							+ ip.getHostAddress());
		}
		final byte[] mac = network.getHardwareAddress();
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mac.length; i++) {
			sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
		}
		return sb.toString();
	}
}
