package com.bravefen.client.ims.config.datasource;

import org.hibernate.context.spi.CurrentTenantIdentifierResolver;

/**
 * Hibernate's tenant for a session is the tenant of the current thread.
 */
public class ImsClientTenantIdentifierResolverImpl implements CurrentTenantIdentifierResolver {

	/** Used where no tenant is set, so that a session can still be opened; it has no database. */
	private static final String NO_TENANT = "none";

	@Override
	public String resolveCurrentTenantIdentifier() {
		final String tenantId = TenantContext.getTenantId();
		return tenantId == null ? NO_TENANT : tenantId;
	}

	@Override
	public boolean validateExistingCurrentSessions() {
		return true;
	}
}
