/*
 * Runs queries against the tenant or drug database and pushes the outcome outward: each
 * QueryExecutionView is posted to the manager service and then written under its execution tracker
 * in Firebase Realtime Database. Tenant properties take a shorter path: they are read from the
 * repository, stamped with the current TenantContext tenant id and posted to the manager service's
 * upsert endpoint. Both central posts build the URL from the configured manager service URI and
 * send the token from ToService as the Authorization header. For a query, an execution failure is
 * logged and the view is still posted and synced.
 */
package com.bravefen.client.ims.queryDataSync.service.impl;

import static com.bravefen.constants.ImsServices.QUERY_DATA_SYNC_SERVICE;
import static com.bravefen.constants.ThirdParty.MPS_IMS_SERVICE_TOKEN;
import static com.bravefen.core.util.MpsUtil.Rest;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.bravefen.bo.ims.ImsTenantProperties;
import com.bravefen.bo.ims.queryExecution.QueryExecutionForDrugDb;
import com.bravefen.bo.ims.queryExecution.QueryExecutionView;
import com.bravefen.client.ims.config.datasource.TenantContext;
import com.bravefen.client.ims.core.FirebaseEnvironment;
import com.bravefen.client.ims.core.ImsClientEnvironment;
import com.bravefen.client.ims.queryDataSync.repo.DrugDbQueryDataSyncRepo;
import com.bravefen.client.ims.queryDataSync.repo.QueryDataSyncRepo;
import com.bravefen.client.ims.queryDataSync.service.QueryDataSyncService;
import com.bravefen.core.service.to.ToService;
import com.bravefen.core.util.LF;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class QueryDataSyncServiceImpl implements QueryDataSyncService {

  private static final Logger log = LoggerFactory.getLogger(QueryDataSyncServiceImpl.class);

  @Autowired
  private QueryDataSyncRepo queryDataSyncRepo;

  @Autowired
  private DrugDbQueryDataSyncRepo drugDbQueryDataSyncRepo;

  @Autowired
  private ImsClientEnvironment clientEnvironment;

  @Autowired
  private ToService toService;

  @Autowired
  private FirebaseDatabase firebaseDatabase;

  @Autowired
  private FirebaseEnvironment firebaseEnv;

  /**
   * Shared by every call of updateFirebaseRecord and used only to turn a non-null output into a
   * JSON string.
   */
  private ObjectMapper objectMapper = new ObjectMapper();

  @Override
  public void syncTenantProperties() {
    log.info(LF.format("Fetching properties of tenant."
            , TenantContext.getTenantId(), QUERY_DATA_SYNC_SERVICE.toString()));
    try {
      //Get the tenant properties from the db.
      final ImsTenantProperties imsTenantProperties = queryDataSyncRepo.fetchTenantProperties();
      //If there is already some properties, post it to central.
      if (Objects.nonNull(imsTenantProperties)) {
        // The tenant id is set from TenantContext before posting, overwriting whatever the
        // repository returned; a null result means nothing is posted.
        imsTenantProperties.setTenantId(TenantContext.getTenantId());
        //Post the data of tenant properties to central.
        postPropertyDetailsToCentral(imsTenantProperties);
      }
    } catch (Exception e) {
      // Any failure, from the fetch or the post, is caught here and only its message is logged, so
      // the caller never sees it.
      log.error(LF.format("Error while processing: {}", TenantContext.getTenantId()
              , QUERY_DATA_SYNC_SERVICE.toString()), e.getMessage());
    }
  }

  private void postPropertyDetailsToCentral(final ImsTenantProperties imsTenantProperties) {
    log.info(LF.format("Posting data of tenant properties to central."
            , TenantContext.getTenantId(), QUERY_DATA_SYNC_SERVICE.toString()));
    //Get the central APi end point to post the data.
    final String url = clientEnvironment.getManagerServiceUri().concat("/tenant-properties/upsert");
    //Prepare the headers
    final Map<String, String> headers = new HashMap<>();
    // The headers are rebuilt on every call, so the token is read from ToService each time.
    headers.put("Authorization", toService.getStringTo(MPS_IMS_SERVICE_TOKEN));
    headers.put("Content-Type", "application/json");
    Rest.post(url, headers, imsTenantProperties);
  }

  /**
   * Executes query and post data to central.
   * Update the data in firebase.
   *
   * @param queryExecution
   */
  @Override
  public void executeQueryAndPostResultToCentral(QueryExecutionView queryExecution) {
    // Execution has its own try, so a failing query is logged at info level and the view is still
    // posted and synced afterwards. This also covers a missing execution tracker in the log line.
    try {
      log.info(LF.format("Executing query: {}",
              TenantContext.getTenantId(), QUERY_DATA_SYNC_SERVICE.toString()), queryExecution.
              getExecutionTracker().getQuery());
      queryDataSyncRepo.executeQuery(queryExecution);
    } catch (Exception e) {
      e.printStackTrace();
      log.info("Got error while handling query execution: {}", e.getMessage());
    }

    //Post the results to central.
    postQueryResultToCentral(queryExecution);
    //Post the updates to firebase.
    updateFirebaseRecord(queryExecution);

  }

  /**
   * Update the firebase for the record one after the execution is completed on DB.
   *
   * @param queryExecution
   */
  private void updateFirebaseRecord(final QueryExecutionView queryExecution) {
    log.info(LF.format("Updating query results to firebase.",
            TenantContext.getTenantId(), QUERY_DATA_SYNC_SERVICE.toString()));
    try {
      // The output is replaced in place with its JSON string, which changes the view the caller
      // holds. The central post runs before this step, so it still sees the original output
      // object.
      if (Objects.nonNull(queryExecution.getOutput())) {
        queryExecution.setOutput(objectMapper.
                writeValueAsString(queryExecution.getOutput()));
      }
      // The record lands at collection/tracker id/execution id. For example, collection records,
      // tracker t1 and execution e1 give records/t1/e1, so all executions of one tracker share a
      // parent node.
      final DatabaseReference databaseReference = firebaseDatabase.getReference(firebaseEnv
              .getDatabase().getCollection().getQueryExecutionRecords() + "/" + queryExecution.
              getExecutionTracker().getId());
      // No completion listener is passed, so the outcome of the write is not observed here; only
      // exceptions thrown during the call reach the catch below.
      databaseReference.child(queryExecution.getId()).setValue(queryExecution, null);
    } catch (Exception e) {
      // Firebase failures are logged and swallowed, so they never undo or block the central post
      // that already happened.
      log.error(LF.format("Error while updating query execution to Firebase: {}",
              TenantContext.getTenantId(), QUERY_DATA_SYNC_SERVICE.toString()), e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * There is no try here: in the single-view method an exception propagates to the caller and
   * skips the Firebase update, while the drug-database loop catches it per record.
   */
  private void postQueryResultToCentral(final QueryExecutionView imsQueryExecution) {
    log.info(LF.format("Posting query results to central.",
            TenantContext.getTenantId(), QUERY_DATA_SYNC_SERVICE.toString()));
    //Get the central APi end point to post the data.
    final String url = clientEnvironment.getManagerServiceUri().concat("/query-execution/execution/save");
    //Prepare the headers
    final Map<String, String> headers = new HashMap<>();
    headers.put("Authorization", toService.getStringTo(MPS_IMS_SERVICE_TOKEN));
    headers.put("Content-Type", "application/json");
    Rest.post(url, headers, imsQueryExecution);
  }

  @Override
  public void executeQueryAndPostResultToCentral(QueryExecutionForDrugDb queryExecutionForDrugDb) {
    // A null or empty batch does nothing: there is no execution, post or Firebase update.
    if (CollectionUtils.isNotEmpty(queryExecutionForDrugDb.getQueryExecution())) {

      //Use the first execution for logging the query.
      final QueryExecutionView commonQueryExecution = (queryExecutionForDrugDb.
              getQueryExecution()).get(0);

      try {
        log.info(LF.format("Executing query on Drug database: {}",
                null, QUERY_DATA_SYNC_SERVICE.toString()), commonQueryExecution.getExecutionTracker().getQuery());
        // The whole batch runs in one repository call; if it throws, the failure is logged at info
        // level and every view is still posted and synced.
        drugDbQueryDataSyncRepo.executeQuery(queryExecutionForDrugDb);
      } catch (Exception e) {
        e.printStackTrace();
        log.info("Got error while handling query execution for drug database: {}", e.getMessage());
      }

      //Post the results to central.
      for (QueryExecutionView queryExecution : queryExecutionForDrugDb.getQueryExecution()) {
        // A failed post is logged and skips this record's Firebase update; the later records are
        // still posted and synced.
        try {
          postQueryResultToCentral(queryExecution);
          //Post the updates to firebase.
          updateFirebaseRecord(queryExecution);
        } catch (Exception e) {
          log.error(LF.format("Error while posting query results to central: {}",
                  TenantContext.getTenantId(), QUERY_DATA_SYNC_SERVICE.toString()), e.getMessage());
        }
      }
    }

  }
}
