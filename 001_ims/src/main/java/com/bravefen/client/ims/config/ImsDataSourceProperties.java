/*
 * Holds three validation settings that Spring Boot binds from the ims.datasource prefix; relaxed
 * binding maps a key such as ims.datasource.test-on-borrow=true onto testOnBorrow.
 */
package com.bravefen.client.ims.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Validation settings of every tenant's connection pool (ims.datasource.*).
 */
@Configuration
@ConfigurationProperties(prefix = "ims.datasource")
public class ImsDataSourceProperties {

	/**
	 * A missing key raises no error: the two flags read back as false and validationQuery as null.
	 */
	private boolean testOnBorrow;
	private boolean testWhileIdle;
	private String validationQuery;

	public boolean isTestOnBorrow() {
		return testOnBorrow;
	}

	public void setTestOnBorrow(final boolean testOnBorrow) {
		this.testOnBorrow = testOnBorrow;
	}

	public boolean isTestWhileIdle() {
		return testWhileIdle;
	}

	public void setTestWhileIdle(final boolean testWhileIdle) {
		this.testWhileIdle = testWhileIdle;
	}

	public String getValidationQuery() {
		return validationQuery;
	}

	public void setValidationQuery(final String validationQuery) {
		this.validationQuery = validationQuery;
	}
}
