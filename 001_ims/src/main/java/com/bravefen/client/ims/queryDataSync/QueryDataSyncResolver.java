/*
 * Routes an incoming task message to the query-data-sync service according to its task value.
 * Tenant-property sync needs no payload, while the two query tasks first convert the message data
 * into a query execution view or a drug-database query bundle and then pass it on. Conversion and
 * assignment failures are caught and only logged, so the caller gets no error back, and every path
 * that returns yields null.
 */
package com.bravefen.client.ims.queryDataSync;

import com.bravefen.bo.ims.ImsMessage;
import com.bravefen.bo.ims.queryExecution.QueryExecutionForDrugDb;
import com.bravefen.bo.ims.queryExecution.QueryExecutionView;
import com.bravefen.client.ims.config.datasource.TenantContext;
import com.bravefen.client.ims.queryDataSync.service.QueryDataSyncService;
import com.bravefen.constants.ImsServices;
import com.bravefen.core.bo.MpsMessage;
import com.bravefen.core.exceptions.IllegalAssignmentException;
import com.bravefen.core.resolver.AbstractTaskResolver;
import com.bravefen.core.util.LF;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Resolver for the query data sync
 */
@Service
public class QueryDataSyncResolver extends AbstractTaskResolver {

    private static final Logger log = LoggerFactory.getLogger(QueryDataSyncResolver.class);

    @Autowired
    private QueryDataSyncService queryDataSyncService;
    
    @Override
    public MpsMessage resolve(MpsMessage message) {
        // The cast requires every message routed here to be an ImsMessage; any other type fails
        // with a ClassCastException, which the catch below does not handle.
        ImsMessage imsMessage = (ImsMessage) message;
        String type = imsMessage.getType();
        Object data = imsMessage.getData();
        try {
            log.info(LF.format("Inside {} and trying to switch to task: {}", TenantContext.getTenantId()), this.getClass().getName(), imsMessage.getImsTask().toString());
            // Each case makes one service call and breaks, so one message triggers at most one
            // action.
            switch (imsMessage.getImsTask()) {
                case SYNC_PROPERTIES:
                    log.info(LF.format("Request received to sync tenant properties.", TenantContext.getTenantId(), ImsServices.QUERY_DATA_SYNC_SERVICE.toString()));
                    queryDataSyncService.syncTenantProperties();
                    break;
                case EXECUTE_QUERY:
                    QueryExecutionView queryExecution = super.getData(type, data, QueryExecutionView.class);
                    log.info(LF.format("Request received to execute query.", TenantContext.getTenantId(), ImsServices.QUERY_DATA_SYNC_SERVICE.toString()));
                    queryDataSyncService.executeQueryAndPostResultToCentral(queryExecution);
                    break;
                case EXECUTE_QUERY_DRUG_DB:
                    QueryExecutionForDrugDb queryExecutionForDrugDb = super.getData(type, data, QueryExecutionForDrugDb.class);
                    log.info(LF.format("Request received to execute query on Drug Database.", null, ImsServices.QUERY_DATA_SYNC_SERVICE.toString()));
                    queryDataSyncService.executeQueryAndPostResultToCentral(queryExecutionForDrugDb);
                    break;
                // An unmatched task is only logged at error level; nothing is thrown and null is
                // still returned.
                default:
                    log.error(LF.format("No case found for the corresponding request {}", TenantContext.getTenantId()), imsMessage.getImsTask());
            }

        } catch (IllegalArgumentException | IllegalAssignmentException e) {
            // Only the two listed exception types are caught here; they are logged with the stack
            // trace and not rethrown.
            log.error(LF.format(e.getMessage()), e);
        }
        return null;
    }
}
