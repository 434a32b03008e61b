package com.bravefen.client.ims.lenshookeDevice.processor;

import com.bravefen.bo.ims.config.ImsLenshookeDeviceConfiguration;
import com.bravefen.bo.ims.config.LenshookeDeviceDetail;
import com.bravefen.client.ims.config.datasource.TenantContext;
import com.bravefen.client.ims.lenshookeDevice.service.LenshookeDeviceService;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * The purpose of this class is to make it available for the camel routes and execute all the steps which are required for the downloading the data from the device.
 *
 */
@Component
@Scope("prototype")
public class LenshookeDeviceProcessor implements Processor {

    /** Tenant ID of the IMS DB from which the details are fetched. */
    private String tenantId;

    /** Lenshooke device configuration holding the file path and the device details. */
    private ImsLenshookeDeviceConfiguration lenshookeDeviceConfiguration;

    /** Autowire lenshooke device service. */
    @Autowired
    private LenshookeDeviceService lenshookeDeviceService;

    @Override
    public void process(Exchange exchange) throws Exception {

        //setting tenant id to the processor.
        TenantContext.setTenantId(this.getTenantId());

        //Validating if the lenshookeDevice config has all the required details.
        lenshookeDeviceService.validateLenshookeDeviceConfig(lenshookeDeviceConfiguration);

        //iterating over list of DeviceDetails given in the config.
        for(LenshookeDeviceDetail deviceDetail : lenshookeDeviceConfiguration.getDeviceDetails()) {

            //download the device details into file path.
            lenshookeDeviceService.downloadDeviceDetail(this.lenshookeDeviceConfiguration.getFilePath(), deviceDetail);
        }
    }

    // Getters and setters

    public String getTenantId() {
        return tenantId;
    }

    public ImsLenshookeDeviceConfiguration getLenshookeDeviceConfiguration() {
        return lenshookeDeviceConfiguration;
    }

    public LenshookeDeviceService getLenshookeDeviceService() {
        return lenshookeDeviceService;
    }

    public void setTenantId(final String tenantId) {
        this.tenantId = tenantId;
    }

    public void setLenshookeDeviceConfiguration(final ImsLenshookeDeviceConfiguration lenshookeDeviceConfiguration) {
        this.lenshookeDeviceConfiguration = lenshookeDeviceConfiguration;
    }

    public void setLenshookeDeviceService(final LenshookeDeviceService lenshookeDeviceService) {
        this.lenshookeDeviceService = lenshookeDeviceService;
    }
}
