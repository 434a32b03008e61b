package com.bravefen.client.ims.core.util;

/**
 * Names of the Camel routes that the services build per tenant.
 */
public final class CamelHelperService {

	private CamelHelperService() {
	}

	/** The id of a tenant's route of one service over one path, e.g. MTHL7_mthl7/send_tenant1. */
	public static String constructRouteId(final String prefix, final String path, final String tenantId) {
		return prefix + "_" + path + "_" + tenantId;
	}
}
