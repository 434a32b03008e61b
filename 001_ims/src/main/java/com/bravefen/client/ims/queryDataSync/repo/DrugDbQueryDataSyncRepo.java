/*
 * Contract for running a drug-database query bundle and recording its outcome.
 */
package com.bravefen.client.ims.queryDataSync.repo;

import com.bravefen.bo.ims.queryExecution.QueryExecutionForDrugDb;

public interface DrugDbQueryDataSyncRepo {
    void executeQuery(QueryExecutionForDrugDb query);
}
