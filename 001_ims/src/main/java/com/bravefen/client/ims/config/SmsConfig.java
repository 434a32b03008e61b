package com.bravefen.client.ims.config;

import com.bravefen.bo.ims.ImsServiceConfigurations;
import com.bravefen.bo.ims.ImsTenant;
import com.bravefen.bo.ims.config.ImsSmsConfiguration;
import com.bravefen.client.ims.config.datasource.TenantContext;
import com.bravefen.client.ims.core.ImsClientEnvironment;
import com.bravefen.constants.ImsServices;
import com.bravefen.constants.ThirdParty;
import com.bravefen.core.service.to.ToService;
import com.bravefen.core.util.LF;
import com.bravefen.core.util.MpsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

@Configuration
public class SmsConfig {
	private static final Logger log = LoggerFactory.getLogger(SmsConfig.class);

	private ToService toService;
	private ImsClientEnvironment imsEnv;

	public SmsConfig(final ToService toService, final ImsClientEnvironment imsEnv) {
		this.toService = toService;
		this.imsEnv = imsEnv;
	}

	/**
	 * Reads the tenant wise ims SMS service configuration. For every active
	 * tenant this method calls the messaging service to get the available sms
	 * number for that tenant; that number is then used for the sms service of
	 * that particular tenant. Active tenants without a number are mapped to an
	 * empty string.
	 * 
	 * @param imsServiceConfig
	 *            the ims service configurations
	 * @return the sms number per tenant id
	 * @throws ClassNotFoundException
	 * @throws IllegalArgumentException
	 */
	@SuppressWarnings("unchecked")
	@Bean(value = "smsNumberMapWithTenantId")
	public Map<String, String> getTenantIdWiseSmsNumber(final ImsServiceConfigurations imsServiceConfig)
			throws IllegalArgumentException, ClassNotFoundException {
		// Stays empty when no tenants are configured for the SMS service.
		Map<String, String> tenantIdWiseSmsNumbers = new HashMap<>();

		log.info(LF.format("Fetching configuration for the SMS service.."));
		List<ImsTenant> imsTenants = imsServiceConfig.getServiceConfigurations(ImsServices.SMS_SERVICE,
				ImsSmsConfiguration.class.getName());
		if (!CollectionUtils.isEmpty(imsTenants)) {
			for (ImsTenant tenant : imsTenants) {
				String tenantId = tenant.getTenantId();
				// Set before the token lookup and the REST call for this tenant. This method never
				// resets it, so the last tenant's id is the one left set.
				TenantContext.setTenantId(tenantId);
				// The cast relies on the configuration class requested above; any other type
				// throws ClassCastException.
				ImsSmsConfiguration smsConfig = (ImsSmsConfiguration) tenant.getServiceConfiguration();
				// Inactive tenants get no entry, so a lookup for them returns null rather than the
				// empty string.
				if (smsConfig.getIsActive()) {
					log.info(LF.format("Fetching the numbers for the tenant."), tenantId);
					List<String> latestNumbers = getLatestSmsNumbers(tenantId);
					if (CollectionUtils.isNotEmpty(latestNumbers)) {
						// Only the first number is used. The messaging service lists numbers
						// latest first.
						String latestNumber = latestNumbers.get(0);
						tenantIdWiseSmsNumbers.put(tenantId, latestNumber);
					} else {
						// The empty string marks an active tenant that has no number yet.
						tenantIdWiseSmsNumbers.put(tenantId, "");
					}
				}
			}
		}
		return tenantIdWiseSmsNumbers;
	}

	/**
	 * Gets the sms numbers of the tenant from the messaging service.
	 * 
	 * @param tenantId
	 *            the tenant id
	 * @return the sms numbers, latest first
	 */
	@SuppressWarnings("unchecked")
	private List<String> getLatestSmsNumbers(final String tenantId) {
		Map<String, String> requestHeadersMap = new HashMap<>();
		// The token is looked up on every call, which is once per active tenant.
		requestHeadersMap.put(HttpHeaders.AUTHORIZATION, toService.getStringTo(ThirdParty.MPS_IMS_SERVICE_TOKEN));
		requestHeadersMap.put(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_JSON_VALUE);
		// The tenant id is appended to the query string without encoding. The raw ArrayList means
		// the elements are never checked to be strings.
		return MpsUtil.Rest.getEntity(
				imsEnv.getMessagingServiceUri().concat("/number/by-tenant?tenantId=").concat(tenantId),
				requestHeadersMap, new HashMap<String, String>(), MediaType.APPLICATION_JSON, ArrayList.class);
	}
}
