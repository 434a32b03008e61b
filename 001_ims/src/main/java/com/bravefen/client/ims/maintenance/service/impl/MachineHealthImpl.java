package com.bravefen.client.ims.maintenance.service.impl;

import com.bravefen.core.exceptions.maintenance.MaintenanceValidationException;
import com.bravefen.core.maintenance.MachineHealth;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Objects;

import org.springframework.stereotype.Service;

/**
 * The address and MAC address of this machine, found as the licence check finds them.
 */
@Service
public class MachineHealthImpl implements MachineHealth {

	@Override
	public InetAddress fetchIP() throws UnknownHostException, SocketException {
		for (final NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (final InetAddress inet : Collections.list(networkInterface.getInetAddresses())) {
				if (networkInterface.getHardwareAddress() != null && inet.getHostAddress().length() <= 15) {
					return inet;
				}
			}
		}
		return InetAddress.getLocalHost();
	}

	@Override
	public String fetchMacAddress(final InetAddress ip) throws SocketException, MaintenanceValidationException {
		final NetworkInterface network = NetworkInterface.getByInetAddress(ip);
		if (Objects.isNull(network) || Objects.isNull(network.getHardwareAddress())) {
			throw new MaintenanceValidationException(
					"The networkInterface object or the MacAddress cannot be fetched for the IPAddress: " + ip.getHostAddress());
		}
		final byte[] mac = network.getHardwareAddress();
		final StringBuilder address = new StringBuilder();
		for (int i = 0; i < mac.length; i++) {
			address.append(String.format("%02X%s", mac[i], i < mac.length - 1 ? "-" : ""));
		}
		return address.toString();
	}
}
