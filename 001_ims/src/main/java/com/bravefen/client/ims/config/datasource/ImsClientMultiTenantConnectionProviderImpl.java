package com.bravefen.client.ims.config.datasource;

import java.util.Map;

import javax.sql.DataSource;

import org.hibernate.engine.jdbc.connections.spi.AbstractDataSourceBasedMultiTenantConnectionProviderImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Gives Hibernate the connection pool of the session's tenant, from the pools of imsClientDatasources.
 */
public class ImsClientMultiTenantConnectionProviderImpl extends AbstractDataSourceBasedMultiTenantConnectionProviderImpl {

	private static final long serialVersionUID = 1L;

	@Autowired
	@Qualifier("imsClientDatasources")
	private transient Map<String, DataSource> dataSources;

	/** Hibernate asks for any pool once at start, to read the database's metadata. */
	@Override
	protected DataSource selectAnyDataSource() {
		return dataSources.values().iterator().next();
	}

	@Override
	protected DataSource selectDataSource(final String tenantIdentifier) {
		final DataSource dataSource = dataSources.get(tenantIdentifier);
		if (dataSource == null) {
			throw new IllegalStateException("No database is configured for the tenant " + tenantIdentifier);
		}
		return dataSource;
	}
}
