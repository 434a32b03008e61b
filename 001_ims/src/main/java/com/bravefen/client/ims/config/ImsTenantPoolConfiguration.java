/*
 * Builds four beans from one call to the service manager. imsServiceConfigurations fetches the
 * pool's tenants, and the other three beans take it as their argument, so Spring creates it first
 * and all three derive from the same fetched list. The call therefore runs once per context rather
 * than once per derived bean.
 */
package com.bravefen.client.ims.config;

import com.bravefen.bo.common.tenant.TenantDbConfig;
import com.bravefen.bo.ims.ImsServiceConfigurations;
import com.bravefen.bo.ims.ImsTenant;
import com.bravefen.client.ims.core.ImsClientEnvironment;
import com.bravefen.constants.ThirdParty;
import com.bravefen.core.MpsEnvironments;
import com.bravefen.core.service.to.ToService;
import com.bravefen.core.util.LF;
import com.bravefen.core.util.MpsUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.http.MediaType;

/**
 * The tenant pool's configuration, read once from the service manager after the licence check: the tenants, their
 * meditab ids, their databases and their service configurations.
 */
@Configuration
@DependsOn("authenticateApplication")
public class ImsTenantPoolConfiguration {

	private static final Logger log = LoggerFactory.getLogger(ImsTenantPoolConfiguration.class);

	@Bean
	public ImsServiceConfigurations imsServiceConfigurations(final ImsClientEnvironment clientEnv,
			final MpsEnvironments mpsEnv, final ToService toService) {
		log.info(LF.format("Fetching the configuration of the tenant pool {}."), mpsEnv.getTenantPoolId());
		final Map<String, String> headers = new HashMap<>();
		// The header carries the service token exactly as ToService returns it; no prefix is added
		// here.
		headers.put("Authorization", toService.getStringTo(ThirdParty.MPS_IMS_SERVICE_TOKEN));
		// Sends GET {managerServiceUri}/tenantPool/{id}/configuration and reads the answer as a
		// JSON array of tenants; for pool 7 the path ends in /tenantPool/7/configuration.
		final ImsTenant[] tenants = MpsUtil.Rest.getEntity(
				clientEnv.getManagerServiceUri() + "/tenantPool/" + mpsEnv.getTenantPoolId() + "/configuration",
				headers, new HashMap<>(), MediaType.APPLICATION_JSON, ImsTenant[].class);
		return new ImsServiceConfigurations(Arrays.asList(tenants));
	}

	@Bean("imsTenants")
	public List<String> imsTenants(final ImsServiceConfigurations configurations) {
		return configurations.getTenants().stream().map(ImsTenant::getTenantId).collect(Collectors.toList());
	}

	@Bean("imsTenantsMeditabId")
	public Map<String, String> imsTenantsMeditabId(final ImsServiceConfigurations configurations) {
		final Map<String, String> meditabIds = new LinkedHashMap<>();
		// The map is keyed by tenant id in the order the manager listed the tenants; if two
		// tenants shared an id, the later meditab id would replace the earlier one.
		configurations.getTenants().forEach(tenant -> meditabIds.put(tenant.getTenantId(), tenant.getMeditabId()));
		return meditabIds;
	}

	@Bean("multiTenantDbConfigurations")
	public List<TenantDbConfig> multiTenantDbConfigurations(final ImsServiceConfigurations configurations) {
		return configurations.getTenants().stream().map(tenant -> {
			// The id is set on the TenantDbConfig object the tenant itself holds, not on a copy,
			// so the config inside imsServiceConfigurations carries the id too; every tenant must
			// have a db config by this point.
			final TenantDbConfig dbConfig = tenant.getTenantDbConfig();
			dbConfig.setId(tenant.getTenantId());
			return dbConfig;
		}).collect(Collectors.toList());
	}
}
