/*
 * Dispatches an incoming ImsMessage to a task resolver chosen by its ImsServices routing key.
 * Spring injects the resolvers as fields, most of them by qualifier name. routeMessage rejects a
 * null key, points TenantContext at the message's receiver, then calls resolve on the one resolver
 * whose case matches and returns once it finishes. Nothing here catches exceptions, so anything a
 * resolver throws passes straight out to the caller. The class holds no fields beyond the injected
 * resolvers and the logger.
 */
package com.bravefen.client.ims.core.router.impl;

import com.bravefen.bo.ims.ImsMessage;
import com.bravefen.client.ims.config.datasource.TenantContext;
import com.bravefen.client.ims.cooperlabsetup.CooperGenomicsLabSetupResolver;
import com.bravefen.client.ims.core.router.ImsMessageRouter;
import com.bravefen.client.ims.noah.NoahResolver;
import com.bravefen.client.ims.queryDataSync.QueryDataSyncResolver;
import com.bravefen.constants.ImsServices;
import com.bravefen.core.exceptions.ImsException;
import com.bravefen.core.resolver.TaskResolver;
import com.bravefen.core.util.LF;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class ImsMessageRouterImpl implements ImsMessageRouter {
  private static final Logger logger = LoggerFactory.getLogger(ImsMessageRouterImpl.class);

	/**
	 * Each field marked required = false stays null when no bean with that qualifier exists.
	 * Routing a message to its key then fails with NullPointerException at the resolve call.
	 */
	@Autowired(required = false)
	@Qualifier("dbEventResolver")
	private TaskResolver dbEventResolver;
	@Autowired(required = false)
	@Qualifier("faxResolver")
	private TaskResolver faxResolver;
	@Autowired(required = false)
	@Qualifier("maintenanceResolver")
	private TaskResolver maintenanceResolver;
	@Autowired(required = false)
	@Qualifier("drugResolver")
	private TaskResolver drugResolver;
	@Autowired(required = false)
	@Qualifier("serviceLevelResolver")
	private TaskResolver serviceLevelResolver;

	@Autowired(required = false)
	@Qualifier("infusionSoftResolver")
	private TaskResolver infusionSoftResolver;
	@Autowired(required = false)
	@Qualifier("loginUpdateResolver")
	private TaskResolver loginUpdateResolver;
	@Autowired(required = false)
	@Qualifier("dataServiceResolver")
	private TaskResolver dataServiceResolver;

	@Autowired(required = false)
	@Qualifier("surescriptsResolver")
	private TaskResolver surescriptsResolver;
	@Autowired(required = false)
	@Qualifier("insuranceServiceResolver")
	private TaskResolver insuranceServiceResolver;
	@Autowired(required = false)
	@Qualifier("surescriptsUpdatedResolver")
	private TaskResolver surescriptsUpdatedResolver;
	@Autowired(required = false)
	@Qualifier("queryExecutorResolver")
	private TaskResolver queryExecutorResolver;
	
	@Autowired(required = false)
	@Qualifier("micromedexCarePlanDataResolver")
	private TaskResolver micromedexCarePlanDataResolver;
	/**
	 * Because this field lacks required = false, this bean and the ones behind engagedmdResolver,
	 * smsResolver and queryDataSyncResolver must exist, or the application context fails to start.
	 */
	@Autowired
	@Qualifier("leadSubmissionResolver")
	private TaskResolver leadSubmissionResolver;
	
	@Autowired(required = false)
	@Qualifier("labSetupResolver")
	private TaskResolver labSetupResolver;
	@Autowired(required = false)
	@Qualifier("logFileTruncationResolver")
	private TaskResolver logFileTruncationResolver;
	@Autowired(required = false)
	@Qualifier("folderTruncationResolver")
	private TaskResolver folderTruncationResolver;
	@Autowired(required = false)
	@Qualifier("notificationResolver")
	private TaskResolver notificationResolver;
	@Autowired(required = false)
	@Qualifier("exclusionScreeningResolver")
	private TaskResolver exclusionScreeningResolver;
	@Autowired
	@Qualifier("engagedmdResolver")
	private TaskResolver engagedmdResolver;
	@Autowired(required = false)
	@Qualifier("applicationVersionSyncResolver")
	private TaskResolver applicationVersionSyncResolver;
	@Autowired(required = false)
	@Qualifier("providerLicenseSyncResolver")
	private TaskResolver providerLicenseSyncResolver;
	@Autowired(required = false)
	@Qualifier("insertUtilitiesClientCredentialsResolver")
	private TaskResolver insertUtilitiesClientCredentialsResolver;
	@Autowired(required = false)
	@Qualifier("fetchFaxCountResolver")
	private TaskResolver fetchFaxCountResolver;

	@Autowired(required = false)
	@Qualifier("imsDataAnalyticsQueryExecutorResolver")
	private TaskResolver imsDataAnalyticsQueryExecutorResolver;

    @Autowired
	@Qualifier("smsResolver")
	private TaskResolver smsResolver;
    @Autowired(required = false)
	@Qualifier("dbEventNotifierResolver")
	private TaskResolver dbEventNotifierResolver;
	@Autowired(required = false)
	@Qualifier("cmdExecutorResolver")
	private TaskResolver cmdExecutorResolver;
    
	/**
	 * Typed as QueryDataSyncResolver rather than TaskResolver, so the bean named
	 * queryDataSyncResolver must be of that class.
	 */
	@Autowired
	@Qualifier("queryDataSyncResolver")
	private QueryDataSyncResolver queryDataSyncResolver;
	
	@Autowired(required = false)
	@Qualifier("predictiveAnalysisResolver")
	private TaskResolver predictiveAnalysisResolver;
	
	@Autowired(required = false)
	@Qualifier("thermsentryResolver")
	private TaskResolver thermsentryResolver;
	
	/**
	 * These two have no qualifier and are matched by type alone, so exactly one bean of each
	 * type must exist.
	 */
	@Autowired
	private CooperGenomicsLabSetupResolver cooperLabSetupResolver;
	@Autowired
	private NoahResolver noahResolver;
	
	@Override
	public void routeMessage(final ImsMessage message, final ImsServices routerKey) throws ImsException {
		// The key is checked before anything else, so a null key throws without touching the
		// tenant context.
		if(Objects.isNull(routerKey)){
			throw new ImsException("ImsMessageRouter needs a routing key to route a message. Routing key cannot be null");
		}
		// Logged only at trace level, so this line shows nothing unless trace is enabled for this
		// class.
		logger.trace(LF.format("Routing for the key {}"), routerKey.toString());
		// The tenant is set before dispatch, so the resolver runs with TenantContext already
		// pointing at the receiver, and routeMessage leaves it set when it returns. A null message
		// throws NullPointerException here.
		TenantContext.setTenantId(message.getReceiver());
		// Each case passes the whole message to one resolver and breaks, so at most one resolver
		// runs per call, and this switch alone decides which key reaches which field.
		switch (routerKey) {
		case DATABASE_EVENT:
			dbEventResolver.resolve(message);
			break;
		case FAX_SERVICE:
			faxResolver.resolve(message);
			break;
		case MAINTENANCE:
			maintenanceResolver.resolve(message);
			break;
		case DRUG_FDB:
			drugResolver.resolve(message);
			break;
		case SERVICE_LEVEL_UPDATER:
			serviceLevelResolver.resolve(message);
			break;

		case INFUSION_SOFT:
			infusionSoftResolver.resolve(message);
			break;
		case LOGIN_UPDATE:
			loginUpdateResolver.resolve(message);
			break;
		case DATA_SERVICE:
			dataServiceResolver.resolve(message);
			break;

		case SURESCRIPT:
			surescriptsResolver.resolve(message);
			break;

		case SURESCRIPT_UPDATED:
			surescriptsUpdatedResolver.resolve(message);
			break;
		case INSURANCE_SERVICE:
			insuranceServiceResolver.resolve(message);
			break;
		case QUERY_EXECUTOR:
			queryExecutorResolver.resolve(message);
			break;
		
		// Here and in a few other cases the key and field names differ: CARE_PLAN goes to
		// micromedexCarePlanDataResolver, PROVIDER_LICENSE to providerLicenseSyncResolver and
		// NOAH_FILES to noahResolver.
		case CARE_PLAN:
			micromedexCarePlanDataResolver.resolve(message);
			break;
		case LEAD_SUBMISSION:
			leadSubmissionResolver.resolve(message);
			break;
		case LAB_SETUP:
			labSetupResolver.resolve(message);
			break;
		case LOG_FILE_TRUNCATION:
			logFileTruncationResolver.resolve(message);
			break;
		case FOLDER_TRUNCATION:
			folderTruncationResolver.resolve(message);
			break;
		case NOTIFICATION:
			notificationResolver.resolve(message);
			break;
		case APPLICATION_VERSION_SYNC:
			applicationVersionSyncResolver.resolve(message);
			break;

		case PROVIDER_LICENSE:
			providerLicenseSyncResolver.resolve(message);
			break;

		case EXCLUSION_SCREENING:
			exclusionScreeningResolver.resolve(message);
			break;
		case ENGAGED_MD:
			engagedmdResolver.resolve(message);
			break;
		case INSERT_UTILTIES_CLIENT_CREDENTIALS:
			insertUtilitiesClientCredentialsResolver.resolve(message);
			break;
		case FETCH_FAX_COUNT:
			fetchFaxCountResolver.resolve(message);
			break;
		case IMS_DATA_ANALYTICS_QUERY_EXECUTOR:
			imsDataAnalyticsQueryExecutorResolver.resolve(message);
			break;
        case SMS_SERVICE:
            smsResolver.resolve(message);
            break;
        case DBEVENT_NOTIFIER:
			dbEventNotifierResolver.resolve(message);
			break;
		case CMD_EXECUTOR_SERVICE:
			cmdExecutorResolver.resolve(message);
			break;
		case QUERY_DATA_SYNC_SERVICE:
			queryDataSyncResolver.resolve(message);
			break;
		
		// This case and NOAH_FILES use the fields matched by type rather than by qualifier.
		case COOPER_GENOMICS_LAB_SETUP_SERVICE:
			cooperLabSetupResolver.resolve(message);
			break;
        case NOAH_FILES:
            noahResolver.resolve(message);
            break;
		case PREDICTIVE_ANALYSIS:
			predictiveAnalysisResolver.resolve(message);
			break;
		case THERMSENTRY:
			thermsentryResolver.resolve(message);
			break;
		// Any ImsServices value without a case above is only logged at trace level and dropped, so
		// the caller gets no exception and no sign that nothing ran.
		default:
			logger.trace(LF.format("No Routing key found for service {}"), routerKey.toString());
			break;
		}
	}

}
