/*
 * Mutable bean for what is needed to open one JDBC connection, with a plain getter and setter per
 * field and no checks.
 */
package com.bravefen.bo.common.tenant;

/**
 * Connection to one database: the tenant's practice database, or the drug database.
 */
public class TenantDbConfig {

    private String id;
    /**
     * The JDBC URL of the database.
     */
    private String url;
    private String username;
    private String password;
    /**
     * Fully qualified class name of the JDBC driver for the URL.
     */
    private String driverClassName;

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public String getDriverClassName() {
        return driverClassName;
    }

    public void setDriverClassName(final String driverClassName) {
        this.driverClassName = driverClassName;
    }
}
