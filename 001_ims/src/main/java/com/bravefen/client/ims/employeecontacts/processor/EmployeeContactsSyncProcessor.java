package com.bravefen.client.ims.employeecontacts.processor;

import com.bravefen.bo.ims.config.EmployeeContactsConfig;
import com.bravefen.client.ims.config.datasource.TenantContext;
import com.bravefen.client.ims.core.repository.ImsCommonRepo;
import com.bravefen.client.ims.core.service.TokenService;
import com.bravefen.client.ims.core.service.impl.MeditabRestUtil;
import com.bravefen.client.ims.employeecontacts.bo.EmployeeDetails;
import com.bravefen.client.ims.employeecontacts.bo.MOSResponse;
import com.bravefen.client.ims.employeecontacts.exception.EmployeeContactsSyncFetchException;
import com.bravefen.client.ims.employeecontacts.exception.EmployeeContactsSyncPushException;
import com.bravefen.client.ims.employeecontacts.repository.EmployeeContactsSyncRepo;
import com.bravefen.constants.ImsServices;
import com.bravefen.core.exceptions.TokenException;
import com.bravefen.core.util.LF;
import com.bravefen.core.util.MpsDateUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;

/**
 * The Class EmployeeContactsSyncProcessor is used to process the employee
 * contact details for MOS services.
 *
 */

@Component
@Scope("prototype")
public class EmployeeContactsSyncProcessor implements Processor {

	private static final Logger log = LoggerFactory.getLogger(EmployeeContactsSyncProcessor.class);

	/**
	 * Each prototype-scoped instance carries one tenant. process copies this value into
	 * TenantContext, and getToken later reads it from there.
	 */
	private String tenantId;

	/**
	 * Sent as the client_id request parameter on the push, and also written into the push log and
	 * error messages.
	 */
	private String meditabId;

	/**
	 * Supplies the push URL. Its built URL must be non-empty, or the push fails before any token
	 * is requested.
	 */
	private EmployeeContactsConfig empContactsConfig;

	@Autowired
	private EmployeeContactsSyncRepo empContactsSyncRepo;

	@Autowired
	private ImsCommonRepo imsCommonRepo;

	@Autowired
	@Qualifier("meditabTokenServiceImpl")
	private TokenService tokenStoreService;

	/**
	 * Any exception from the sync is logged here and not rethrown, so the exchange finishes
	 * without an exception either way.
	 */
	@Override
	public void process(final Exchange exchange) throws Exception {
		log.trace(LF.format("Fetching process started for Employee Contacts Sync service.", getTenantId(),
				ImsServices.EMPLOYEE_CONTACTS.name()));
		// Must come before the sync, because getToken takes the tenant from TenantContext, not
		// from the tenantId field.
		TenantContext.setTenantId(tenantId);
		try {
			processContactsSync();
		} catch (Exception e) {
			log.error(LF.format("Error: {}, while processing for Employee Contacts Sync service for tenant.",
					getTenantId(), ImsServices.EMPLOYEE_CONTACTS.name()), e.getMessage(), e);
		}
	}

	/**
	 * Process contacts sync. This method is used to fetch employees detail from
	 * IMS and then add them to MOS services.
	 *
	 * @throws EmployeeContactsSyncFetchException
	 *             the employee contacts sync fetch exception
	 * @throws EmployeeContactsSyncPushException
	 */
	private void processContactsSync() throws EmployeeContactsSyncFetchException, EmployeeContactsSyncPushException {
		try {
			log.info(LF.format("Inside employee contacts sync fetching process method.",
					getTenantId(), ImsServices.EMPLOYEE_CONTACTS.name()));
			// Fetch runs before push, so a fetch failure means nothing is posted.
			List<EmployeeDetails> empContacts = fetchEmployeeContacts();
			pushEmployeeContacts(empContacts);

			log.info(LF.format("Employee contacts successfully added to MOS ."));

			// Reached only when both fetch and push return without an exception. The server time,
			// formatted as yyyy-MM-dd HH:mm:ss, is stored only after a completed push. The "'W41'"
			// argument is passed with its single quotes included.
			imsCommonRepo.updateSystemParameterCharValue(MpsDateUtil
					.stringFormatedDate(imsCommonRepo.getCurrentServerTime(), "yyyy-MM-dd HH:mm:ss"), "'W41'");
		} catch (final EmployeeContactsSyncFetchException e) {
			log.error(LF.format("Error: {}, while fetching employee contacts for tenant. ", getTenantId(),
					ImsServices.EMPLOYEE_CONTACTS.name()),
					e.getMessage(), e);
			throw new EmployeeContactsSyncFetchException("Error while fetching employee contacts: " + e.getMessage(),
					e);
		} catch (final EmployeeContactsSyncPushException e) {
			log.error(LF.format(
					"Error: {}, while addding employee contacts to MOS for tenant for meditab id: {}. ", getTenantId(),
					ImsServices.EMPLOYEE_CONTACTS.name()), e.getMessage(), meditabId);
			throw new EmployeeContactsSyncPushException("Error while adding employee contacts to MOS: " + e.getMessage(),
					e);
		}
	}

	/**
	 * Fetch employee contacts from IMS
	 *
	 * @return the list
	 * @throws EmployeeContactsSyncFetchException the employee contact sync fetch exception
	 */
	private List<EmployeeDetails> fetchEmployeeContacts() throws EmployeeContactsSyncFetchException {
		log.info(LF.format("Fetching employee contacts from IMS for tenant.",
				getTenantId(), ImsServices.EMPLOYEE_CONTACTS.name()));
		return empContactsSyncRepo.getEmployeesDetails();
	}

	/**
	 * Push employee contacts.
	 *
	 * @param employeeContacts the employee contacts
	 * @throws EmployeeContactsSyncPushException the employee contact sync push exception
	 */
	private void pushEmployeeContacts(final List<EmployeeDetails> employeeContacts)
			throws EmployeeContactsSyncPushException {
		log.info(LF.format("Adding employee contacts to MOS for tenant of meditab id: {}", getTenantId(),
				ImsServices.EMPLOYEE_CONTACTS.name()),
				meditabId);
		// An empty built URL stops the push here, before a token is requested or anything is sent.
		if (StringUtils.isEmpty(empContactsConfig.getEmployeeContactsSyncUrl().buildUrl())) {
			throw new EmployeeContactsSyncPushException("Employee contacts sync url cannot be empty.");
		}
		// The base URL keys the token lookup and is also passed to postEntityParams along with
		// tokenStoreService.
		final String baseUrl = empContactsConfig.getEmployeeContactsSyncUrl().getBaseUrl();
		try {
			final Map<String, String> headers = new HashMap<>();
			headers.put("Authorization", getToken(baseUrl));
			final Map<String, String> params = new HashMap<>();
			params.put("client_id", meditabId);
			MOSResponse response = MeditabRestUtil.postEntityParams(
					empContactsConfig.getEmployeeContactsSyncUrl().buildUrl(), params, headers, employeeContacts,
					baseUrl, MOSResponse.class, tokenStoreService);
			// Success needs a code of exactly "1" and a data.success value other than "false" in
			// any letter case. For example, code "1" with success "FALSE" still throws.
			if (!response.getCode().equals("1") || response.getData().getSuccess().equalsIgnoreCase("false")) {
				log.error(
						LF.format("Error while addding employee contacts to MOS for tenant for meditab id: {}. ",
								getTenantId(), ImsServices.EMPLOYEE_CONTACTS.name()),
						meditabId);
				throw new EmployeeContactsSyncPushException(
						"Cannot add the employee contact details for meditab id: " + meditabId);
			}

		} catch (HttpClientErrorException | HttpServerErrorException | TokenException e) {
			log.error(
					LF.format(
							"Error: {}, with HTTP status code: {}, while adding employee contacts to MOS for tenant for meditab id: {}. ",
							getTenantId(), ImsServices.EMPLOYEE_CONTACTS.name()),
					e.getMessage(), e.getMessage(), meditabId);
			throw new EmployeeContactsSyncPushException("Error while adding employee contacts to MOS: " + e.getMessage(),
					e);
		}

	}

	/**
	 * Gets the token.
	 *
	 * @param baseUrl the base url
	 * @return the token
	 * @throws TokenException the token exception
	 */
	private String getToken(final String baseUrl) throws TokenException {
		// Uses TenantContext rather than the tenantId field, so it depends on process having set
		// the tenant first.
		return tokenStoreService.getToken(TenantContext.getTenantId(), baseUrl);
	}

	/**
	 * Gets the tenant id.
	 *
	 * @return the tenant id
	 */
	public String getTenantId() {
		return tenantId;
	}

	/**
	 * Gets the meditab id.
	 *
	 * @return the meditab id
	 */
	public String getMeditabId() {
		return meditabId;
	}

	/**
	 * Gets the emp contacts config.
	 *
	 * @return the emp contacts config
	 */
	public EmployeeContactsConfig getEmpContactsConfig() {
		return empContactsConfig;
	}

	/**
	 * Gets the emp contacts sync repo.
	 *
	 * @return the emp contacts sync repo
	 */
	public EmployeeContactsSyncRepo getEmpContactsSyncRepo() {
		return empContactsSyncRepo;
	}

	/**
	 * Gets the ims common repo.
	 *
	 * @return the ims common repo
	 */
	public ImsCommonRepo getImsCommonRepo() {
		return imsCommonRepo;
	}

	/**
	 * Gets the token store service.
	 *
	 * @return the token store service
	 */
	public TokenService getTokenStoreService() {
		return tokenStoreService;
	}

	/**
	 * Sets the tenant id.
	 *
	 * @param tenantId the new tenant id
	 */
	public void setTenantId(final String tenantId) {
		this.tenantId = tenantId;
	}

	/**
	 * Sets the meditab id.
	 *
	 * @param meditabId the new meditab id
	 */
	public void setMeditabId(final String meditabId) {
		this.meditabId = meditabId;
	}

	/**
	 * Sets the emp contacts config.
	 *
	 * @param empContactsConfig the new emp contacts config
	 */
	public void setEmpContactsConfig(final EmployeeContactsConfig empContactsConfig) {
		this.empContactsConfig = empContactsConfig;
	}

	/**
	 * Sets the emp contacts sync repo.
	 *
	 * @param empContactsSyncRepo the new emp contacts sync repo
	 */
	public void setEmpContactsSyncRepo(final EmployeeContactsSyncRepo empContactsSyncRepo) {
		this.empContactsSyncRepo = empContactsSyncRepo;
	}

	/**
	 * Sets the ims common repo.
	 *
	 * @param imsCommonRepo the new ims common repo
	 */
	public void setImsCommonRepo(final ImsCommonRepo imsCommonRepo) {
		this.imsCommonRepo = imsCommonRepo;
	}

	/**
	 * Sets the token store service.
	 *
	 * @param tokenStoreService the new token store service
	 */
	public void setTokenStoreService(final TokenService tokenStoreService) {
		this.tokenStoreService = tokenStoreService;
	}

}
