package com.bravefen.client.ims.core;

import com.bravefen.bo.ims.ImsMessage;
import com.bravefen.client.ims.core.router.ImsMessageRouter;
import com.bravefen.core.config.MpsObjectMapperModified;
import com.bravefen.core.subscribe.AbstractMpsSubscriber;
import com.bravefen.core.util.LF;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Receives the IMS messages of one subscription, of the pool or of a tenant, and routes each to the resolver of
 * its service. A message that fails is logged; it is acknowledged all the same.
 */
@Component
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class ImsSubscriber extends AbstractMpsSubscriber {

    private static final Logger LOGGER = LoggerFactory.getLogger(ImsSubscriber.class);

    @Autowired
    private ImsMessageRouter imsMessageRouter;

    /** The tenant whose subscription this is; none for the pool's. */
    private String id;

    public void setId(final String id) {
        this.id = id;
    }

    @Override
    protected void receive(final String data) {
        try {
            final ImsMessage message = MpsObjectMapperModified.getInstance().readValue(data, ImsMessage.class);
            LOGGER.debug(LF.format("Received a message for the service {}", id), message.getService());
            imsMessageRouter.routeMessage(message, message.getService());
        } catch (final Exception e) {
            LOGGER.error(LF.format("Could not handle the message {}", id), data, e);
        }
    }
}
