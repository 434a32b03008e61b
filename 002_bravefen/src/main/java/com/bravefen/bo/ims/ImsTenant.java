package com.bravefen.bo.ims;

import com.bravefen.bo.common.tenant.TenantDbConfig;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;

/**
 * One tenant of the pool, as the service manager configures it: its database, its document server and the
 * configuration of each of its services, keyed by service name.
 */
public class ImsTenant {

    private String tenantId;
    private String meditabId;
    private TenantDbConfig tenantDbConfig;
    private DocServerConfiguration docServerConfiguration;
    private Map<String, Object> serviceConfigurations;
    /** The configuration of one service, converted to its class by ImsServiceConfigurations. */
    @JsonIgnore
    private Object serviceConfiguration;

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(final String tenantId) {
        this.tenantId = tenantId;
    }

    public String getMeditabId() {
        return meditabId;
    }

    public void setMeditabId(final String meditabId) {
        this.meditabId = meditabId;
    }

    public TenantDbConfig getTenantDbConfig() {
        return tenantDbConfig;
    }

    public void setTenantDbConfig(final TenantDbConfig tenantDbConfig) {
        this.tenantDbConfig = tenantDbConfig;
    }

    public DocServerConfiguration getDocServerConfiguration() {
        return docServerConfiguration;
    }

    public void setDocServerConfiguration(final DocServerConfiguration docServerConfiguration) {
        this.docServerConfiguration = docServerConfiguration;
    }

    public Map<String, Object> getServiceConfigurations() {
        return serviceConfigurations;
    }

    public void setServiceConfigurations(final Map<String, Object> serviceConfigurations) {
        this.serviceConfigurations = serviceConfigurations;
    }

    public Object getServiceConfiguration() {
        return serviceConfiguration;
    }

    public void setServiceConfiguration(final Object serviceConfiguration) {
        this.serviceConfiguration = serviceConfiguration;
    }
}
