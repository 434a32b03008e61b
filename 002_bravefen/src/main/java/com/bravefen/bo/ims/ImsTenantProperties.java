package com.bravefen.bo.ims;

/**
 * Where a tenant's practice database keeps its files: the database file and its transaction log, as the client
 * reports them to the service manager.
 */
public class ImsTenantProperties {

    private String tenantId;
    private String databaseFilePath;
    private String logFilePath;

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(final String tenantId) {
        this.tenantId = tenantId;
    }

    public String getDatabaseFilePath() {
        return databaseFilePath;
    }

    public void setDatabaseFilePath(final String databaseFilePath) {
        this.databaseFilePath = databaseFilePath;
    }

    public String getLogFilePath() {
        return logFilePath;
    }

    public void setLogFilePath(final String logFilePath) {
        this.logFilePath = logFilePath;
    }
}
