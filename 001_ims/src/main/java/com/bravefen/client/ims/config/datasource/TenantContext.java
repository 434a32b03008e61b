package com.bravefen.client.ims.config.datasource;

/**
 * The tenant that the current thread works for; its database is the one that the tenant queries go to.
 */
public final class TenantContext {

	private static final ThreadLocal<String> TENANT_ID = new InheritableThreadLocal<>();

	private TenantContext() {
	}

	public static String getTenantId() {
		return TENANT_ID.get();
	}

	public static void setTenantId(final String tenantId) {
		TENANT_ID.set(tenantId);
	}
}
