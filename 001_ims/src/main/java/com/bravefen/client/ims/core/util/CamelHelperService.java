package com.bravefen.client.ims.core.util;

/**
 * Names of the Camel routes of a tenant.
 */
public final class CamelHelperService {

	private CamelHelperService() {
	}

	/** The id of a tenant's route, for example "Prescriber_Download:tenant1". */
	public static String constructRouteId(final String name, final String separator, final String tenantId) {
		return name + separator + tenantId;
	}
}
