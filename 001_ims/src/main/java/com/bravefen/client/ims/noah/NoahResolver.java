/*
 * Handles an incoming task message whose payload is NoahData. It converts the payload, finds the
 * tenant whose meditab id matches, sets that tenant in TenantContext and then asks NoahService to
 * save and process the files. It returns null on every path.
 */
package com.bravefen.client.ims.noah;

import com.bravefen.bo.ims.ImsMessage;
import com.bravefen.bo.ims.ImsTenant;
import com.bravefen.bo.ims.imsnoah.NoahData;
import com.bravefen.client.ims.config.datasource.TenantContext;
import com.bravefen.client.ims.noah.exception.NoahException;
import com.bravefen.client.ims.noah.repository.NoahDataTrackingRepo;
import com.bravefen.client.ims.noah.service.NoahService;
import com.bravefen.core.bo.MpsMessage;
import com.bravefen.core.resolver.AbstractTaskResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("noahResolver")
public class NoahResolver extends AbstractTaskResolver {

    private static final Logger log = LoggerFactory.getLogger(NoahResolver.class);

    @Autowired
    private NoahDataTrackingRepo noahDataRepo;
    @Autowired
    NoahService noahService;

    @Override
    public MpsMessage resolve(MpsMessage message) {
        ImsMessage imsMessage = (ImsMessage) message;
        String type = imsMessage.getType();
        Object data = imsMessage.getData();
        NoahData noahData = super.getData(type, data, NoahData.class);
        log.info("Noah data has been received.");
        try {
            ImsTenant tenant = noahService.getTenantByMeditabId(noahData.getMeditabId());
            // The tenant is stored before processFiles so that processFiles, which logs
            // TenantContext, runs with this tenant set.
            TenantContext.setTenantId(tenant.getTenantId());

            noahService.processFiles(noahData);
        } catch (NoahException e) {
            // Only the tenant lookup throws NoahException here, because processFiles catches its
            // own errors; the failure is logged and the message is dropped.
            log.error("Error while fetching tenant object from meditab id :" + noahData.getMeditabId() + " due to :" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }
}
