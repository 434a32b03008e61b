/*
 * Wraps the list of pool tenants and picks out those configured for one service. For each tenant
 * whose configuration map has the service's name as a key, it builds a new ImsTenant with the same
 * references plus that entry converted to the requested class; the list it was given is left
 * unchanged.
 */
package com.bravefen.bo.ims;

import com.bravefen.constants.ImsServices;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The tenants of the pool with their service configurations.
 */
public class ImsServiceConfigurations {

    /**
     * Ignores unknown properties, so keys a configuration class does not declare do not make the
     * conversion fail.
     */
    private static final ObjectMapper MAPPER =
            new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final List<ImsTenant> tenants;

    public ImsServiceConfigurations(final List<ImsTenant> tenants) {
        this.tenants = tenants;
    }

    public List<ImsTenant> getTenants() {
        return tenants;
    }

    /**
     * The tenants that have the service, each with its configuration of the service converted to the named class.
     */
    public List<ImsTenant> getServiceConfigurations(final ImsServices service, final String configClassName)
            throws ClassNotFoundException {
        // Resolved before the loop, so an unknown class name throws ClassNotFoundException even
        // when no tenant has the service.
        final Class<?> configClass = Class.forName(configClassName);
        final List<ImsTenant> result = new ArrayList<>();
        for (final ImsTenant tenant : tenants) {
            // Tenants without a configuration map, or without an entry for the service, are left
            // out of the result.
            if (tenant.getServiceConfigurations() == null
                    || !tenant.getServiceConfigurations().containsKey(service.getName())) {
                continue;
            }
            // A new object, so the tenants held here keep serviceConfiguration unset; the
            // database, document and map references are shared, not copied.
            final ImsTenant serviceTenant = new ImsTenant();
            serviceTenant.setTenantId(tenant.getTenantId());
            serviceTenant.setMeditabId(tenant.getMeditabId());
            serviceTenant.setTenantDbConfig(tenant.getTenantDbConfig());
            serviceTenant.setDocServerConfiguration(tenant.getDocServerConfiguration());
            serviceTenant.setServiceConfigurations(tenant.getServiceConfigurations());
            serviceTenant.setServiceConfiguration(
                    MAPPER.convertValue(tenant.getServiceConfigurations().get(service.getName()), configClass));
            result.add(serviceTenant);
        }
        return result;
    }
}
