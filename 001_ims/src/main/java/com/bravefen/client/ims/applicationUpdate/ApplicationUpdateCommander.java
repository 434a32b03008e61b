package com.bravefen.client.ims.applicationUpdate;

import com.bravefen.bo.common.release.autoUpdate.ApplicationUpdateData;
import com.bravefen.client.ims.core.FirebaseEnvironment;
import com.bravefen.client.ims.core.ImsClientEnvironment;
import com.bravefen.constants.ThirdParty;
import com.bravefen.core.MpsEnvironments;
import com.bravefen.core.service.to.ToService;
import com.bravefen.core.util.LF;
import com.bravefen.core.util.MpsUtil;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestClientException;

/**
 * Reports the outcome of an application update: a log entry in the application-update collection of Firebase, and
 * the update's data to the service manager.
 */
@Component
public class ApplicationUpdateCommander {

	private static final Logger log = LoggerFactory.getLogger(ApplicationUpdateCommander.class);

	private final FirebaseDatabase firebaseDatabase;
	private final FirebaseEnvironment firebaseEnv;
	private final ImsClientEnvironment clientEnv;
	private final MpsEnvironments mpsEnv;
	private final ToService toService;

	public ApplicationUpdateCommander(final FirebaseDatabase firebaseDatabase, final FirebaseEnvironment firebaseEnv,
			final ImsClientEnvironment clientEnv, final MpsEnvironments mpsEnv, final ToService toService) {
		this.firebaseDatabase = firebaseDatabase;
		this.firebaseEnv = firebaseEnv;
		this.clientEnv = clientEnv;
		this.mpsEnv = mpsEnv;
		this.toService = toService;
	}

	/**
	 * Adds the message, with the update's version and status, under the tenant pool in the application-update
	 * collection. The write is not awaited; its failure is logged.
	 */
	public void log(final ApplicationUpdateData applicationUpdateData, final String message) {
		final Map<String, Object> entry = new LinkedHashMap<>();
		entry.put("version", applicationUpdateData.getVersion());
		entry.put("updateStatus", applicationUpdateData.getUpdateStatus().name());
		entry.put("message", message);
		firebaseDatabase
				.getReference(firebaseEnv.getDatabase().getCollection().getApplicationUpdate() + "/"
						+ mpsEnv.getTenantPoolId())
				.push().setValue(entry, (error, reference) -> {
					if (Objects.nonNull(error)) {
						log.error(LF.format("Unable to log the application update to Firebase: {}"),
								error.getMessage());
					}
				});
	}

	/**
	 * Posts the update's data to the service manager (POST .../tenantPool/{id}/update-detail). A refused post is
	 * logged.
	 */
	public void postUpdateDetail(final ApplicationUpdateData applicationUpdateData) {
		final Map<String, String> headers = new HashMap<>();
		headers.put("Authorization", toService.getStringTo(ThirdParty.MPS_IMS_SERVICE_TOKEN));
		try {
			MpsUtil.Rest.post(clientEnv.getManagerServiceUri() + "/tenantPool/" + mpsEnv.getTenantPoolId()
					+ "/update-detail", headers, applicationUpdateData);
			log.info(LF.format("Posted the application update status {} to the service manager."),
					applicationUpdateData.getUpdateStatus());
		} catch (final RestClientException e) {
			log.error(LF.format("Unable to post the application update to the service manager: {}"), e.getMessage());
		}
	}
}
