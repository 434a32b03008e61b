/*
 * Declares the query-sync operations: pushing tenant properties to central, and running a query on
 * the tenant or drug database, then reporting the results.
 */
package com.bravefen.client.ims.queryDataSync.service;

import com.bravefen.bo.ims.queryExecution.QueryExecutionForDrugDb;
import com.bravefen.bo.ims.queryExecution.QueryExecutionView;

public interface QueryDataSyncService {

  void syncTenantProperties();
  
  void executeQueryAndPostResultToCentral(QueryExecutionView queryExecution);

  void executeQueryAndPostResultToCentral(QueryExecutionForDrugDb queryExecutionForDrugDb);
}
