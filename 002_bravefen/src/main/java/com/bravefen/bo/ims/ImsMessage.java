package com.bravefen.bo.ims;

import com.bravefen.constants.ImsServices;
import com.bravefen.constants.ImsTask;
import com.bravefen.core.bo.MpsMessage;

/**
 * A message to the IMS client: the tenant that receives it, the service that routes it and the task it asks for.
 */
public class ImsMessage extends MpsMessage {

    private String receiver;
    private ImsServices service;
    private ImsTask imsTask;

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(final String receiver) {
        this.receiver = receiver;
    }

    public ImsServices getService() {
        return service;
    }

    public void setService(final ImsServices service) {
        this.service = service;
    }

    public ImsTask getImsTask() {
        return imsTask;
    }

    public void setImsTask(final ImsTask imsTask) {
        this.imsTask = imsTask;
    }
}
