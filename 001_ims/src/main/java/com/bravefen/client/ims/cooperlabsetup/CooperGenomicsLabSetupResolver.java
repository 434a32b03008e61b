package com.bravefen.client.ims.cooperlabsetup;

import com.bravefen.bo.ims.ImsMessage;
import com.bravefen.client.ims.config.datasource.TenantContext;
import com.bravefen.client.ims.cooperlabsetup.service.CooperGenomicsLabSetupService;
import com.bravefen.constants.ImsServices;
import com.bravefen.core.bo.MpsMessage;
import com.bravefen.core.resolver.AbstractTaskResolver;
import com.bravefen.core.util.LF;
import com.bravefen.entities.ims.cooperGenomics.ImsCooperGenomicsLabSetupData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * A lab result of the genomics lab: the message names the result file in cloud storage and its TRF, and runs under
 * the tenant that the router set from its receiver.
 */
@Service
public class CooperGenomicsLabSetupResolver extends AbstractTaskResolver {

    private static final Logger log = LoggerFactory.getLogger(CooperGenomicsLabSetupResolver.class);

    @Autowired
    private CooperGenomicsLabSetupService cooperGenomicsLabSetupService;

    @Override
    public MpsMessage resolve(MpsMessage message) {
        ImsMessage imsMessage = (ImsMessage) message;
        ImsCooperGenomicsLabSetupData data = super.getData(imsMessage.getType(), imsMessage.getData(),
                ImsCooperGenomicsLabSetupData.class);
        log.info(LF.format("Lab result received for TRF ID : " + data.getTrfId(), TenantContext.getTenantId(),
                ImsServices.COOPER_GENOMICS_LAB_SETUP_SERVICE.getName()));
        cooperGenomicsLabSetupService.downloadCooperLabResponse(data);
        return null;
    }
}
