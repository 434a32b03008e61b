/*
 * Contract for reading tenant database properties and running one tracked tenant query.
 */
package com.bravefen.client.ims.queryDataSync.repo;

import com.bravefen.bo.ims.ImsTenantProperties;
import com.bravefen.bo.ims.queryExecution.QueryExecutionView;

public interface QueryDataSyncRepo {

	public ImsTenantProperties fetchTenantProperties();
	public void executeQuery(QueryExecutionView query);
}
