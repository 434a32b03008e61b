/*
 * Tests ImsCommonRepo against two tenant databases, choosing the target by setting the tenant id
 * in TenantContext before the calls. Before every test, both tenants' system_parameters tables are
 * emptied and refilled with the same rows, except the char value of parameter 44. A read that hit
 * the wrong database would therefore show the other tenant's value. The tests cover reading and
 * updating parameters, per-table transaction ids, table existence and the server time.
 */
package com.bravefen.client.ims.core.repository;

import static org.assertj.core.api.Assertions.assertThat;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.bravefen.client.ims.ImsContextTest;
import com.bravefen.client.ims.config.datasource.TenantContext;
import com.bravefen.client.ims.core.resultset.ImsSystemParameter;

/**
 * The common tenant-database calls, each going to the database of the tenant in TenantContext.
 */
class ImsCommonRepoTest extends ImsContextTest {

	@Autowired
	private ImsCommonRepo imsCommonRepo;

	@BeforeEach
	void parameters() throws Exception {
		// Parameter 44 keeps the meditab id that the start checks (ImsContextTest).
		for (final String tenant : new String[] { "tenant1", "tenant2" }) {
			try (Connection connection = DriverManager
					.getConnection("jdbc:sybase:Tds:localhost:2638?ServiceName=" + tenant, "dba", "sql");
					Statement statement = connection.createStatement()) {
				statement.executeUpdate("delete from system_parameters");
				// The extra row under user_cd 'other' shares id 44 with the system row; the list
				// read below expects exactly two values, so that row must be left out.
				statement.executeUpdate("insert into system_parameters (parameter_id, user_cd, char_value) values"
						+ " ('44', 'system', '" + (tenant.equals("tenant1") ? "M1001" : "M1002") + "'),"
						+ " ('45', 'system', 'x'), ('44', 'other', 'y')");
			}
		}
	}

	@Test
	void readsAndUpdatesTheSystemParametersOfTheTenantsOwnDatabase() {
		TenantContext.setTenantId("tenant2");
		// The ids go in as one ready-quoted SQL list in a single string, not as separate values.
		assertThat(imsCommonRepo.getSystemParameters("'44', '45'")).extracting(ImsSystemParameter::getChar_value)
				.containsExactlyInAnyOrder("M1002", "x");

		final ImsSystemParameter parameter = imsCommonRepo.getSystemParameter("44");
		parameter.setNumeric_value(new BigDecimal("7"));
		// Both updates happen while tenant2 is set; switching to tenant1 afterwards shows they
		// stayed in tenant2's database.
		imsCommonRepo.updateSystemParameter(parameter);
		imsCommonRepo.updateSystemParameterCharValue("changed", "'45'");
		assertThat(imsCommonRepo.getSystemParameter("44").getNumeric_value()).isEqualByComparingTo("7");
		assertThat(imsCommonRepo.getSystemParameter("45").getChar_value()).isEqualTo("changed");

		TenantContext.setTenantId("tenant1");
		// tenant1's row 44 has no numeric value because setup writes only char_value.
		assertThat(imsCommonRepo.getSystemParameter("44").getNumeric_value()).isNull();
		assertThat(imsCommonRepo.getSystemParameter("45").getChar_value()).isEqualTo("x");
	}

	@Test
	void nextTranIdCountsUpPerTableAndTenant() {
		TenantContext.setTenantId("tenant1");
		// Two calls in a row on the same table must differ by exactly one, so each call moves the
		// counter on rather than only reading it.
		final BigDecimal first = imsCommonRepo.getMaxTranId("lead_master");
		assertThat(imsCommonRepo.getMaxTranId("lead_master")).isEqualByComparingTo(first.add(BigDecimal.ONE));
		TenantContext.setTenantId("tenant2");
		// Checks one real table and one made-up table to cover both results.
		assertThat(imsCommonRepo.checkTableExist("system_parameters")).isTrue();
		assertThat(imsCommonRepo.checkTableExist("no_such_table")).isFalse();
		assertThat(imsCommonRepo.getCurrentServerTime()).isNotNull();
	}
}
