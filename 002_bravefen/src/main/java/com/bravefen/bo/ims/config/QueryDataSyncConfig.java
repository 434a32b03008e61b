package com.bravefen.bo.ims.config;

import com.bravefen.bo.common.tenant.TenantDbConfig;

/**
 * A tenant's configuration of the query data sync service: the drug database that its drug queries run on.
 */
public class QueryDataSyncConfig {

    private TenantDbConfig drugDbConfig;

    public TenantDbConfig getDrugDbConfig() {
        return drugDbConfig;
    }

    public void setDrugDbConfig(final TenantDbConfig drugDbConfig) {
        this.drugDbConfig = drugDbConfig;
    }
}
