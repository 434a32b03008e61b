/*
 * Builds the pooled connection source for the shared drug database once, when the bean is created,
 * from the query data sync service's configurations. If none of those configurations names a drug
 * database, the bean is still created and getConnection fails instead.
 */
package com.bravefen.client.ims.drug.repository.impl;

import com.bravefen.bo.common.tenant.TenantDbConfig;
import com.bravefen.bo.ims.ImsServiceConfigurations;
import com.bravefen.bo.ims.config.QueryDataSyncConfig;
import com.bravefen.client.ims.drug.repository.DrugRepo;
import com.bravefen.constants.ImsServices;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.stereotype.Repository;

/**
 * The drug database is the one that the pool configuration names in the query data sync service's configuration
 * (drugDbConfig); the first tenant that has one gives it.
 */
@Repository
public class DrugRepoImpl implements DrugRepo {

	private final DataSource dataSource;

	@Autowired
	public DrugRepoImpl(final ImsServiceConfigurations configurations) throws ClassNotFoundException {
		// Checks the tenants' configurations in stream order and keeps the first drugDbConfig that
		// is not null. For example, with tenant A having none and tenant B having one, B's
		// settings are used and later tenants are ignored.
		final TenantDbConfig dbConfig = configurations
				.getServiceConfigurations(ImsServices.QUERY_DATA_SYNC_SERVICE, QueryDataSyncConfig.class.getName())
				.stream().map(tenant -> ((QueryDataSyncConfig) tenant.getServiceConfiguration()).getDrugDbConfig())
				.filter(config -> config != null).findFirst().orElse(null);
		// Left null when no configuration names a drug database, so the constructor does not fail.
		// The error is raised on the first getConnection call. Otherwise a Tomcat JDBC pool is
		// built from the URL, user, password and driver.
		dataSource = dbConfig == null ? null
				: DataSourceBuilder.create().url(dbConfig.getUrl()).username(dbConfig.getUsername())
						.password(dbConfig.getPassword()).driverClassName(dbConfig.getDriverClassName())
						.type(org.apache.tomcat.jdbc.pool.DataSource.class).build();
	}

	@Override
	public Connection getConnection() throws SQLException {
		// This guard keeps the missing configuration from showing up as a NullPointerException.
		if (dataSource == null) {
			throw new SQLException("The pool configuration names no drug database.");
		}
		return dataSource.getConnection();
	}
}
