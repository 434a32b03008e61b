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

	/** The direct endpoint of one step of a tenant's route, for example "direct:Hie_Receive_Document_INMESSAGE_tenant1". */
	public static String consturctDirectPath(final String name, final String suffix, final String tenantId) {
		return "direct:" + name + "_" + suffix + "_" + tenantId;
	}

	/** The Quartz timer of a tenant's route, without its options, for example "quartz2://Hie_Receive_Document_tenant1". */
	public static String quartzUrl(final String name, final String tenantId) {
		return "quartz2://" + name + "_" + tenantId;
	}
}
