package com.bravefen.core.publish.publishers;

import com.bravefen.core.config.MpsObjectMapperModified;
import com.bravefen.core.publish.AbstractMpsPublisher;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Publishes objects of the client to the cloud's topics.
 */
@Component
public class MpsPublisher extends AbstractMpsPublisher {

    /**
     * Publishes the payload as JSON to the topic. The message's attributes name the payload's type, the tenant that
     * sends it and the receiver that it is meant for; the handler gets the message id or the failure.
     */
    public <T> void publishClient(final Class<T> type, final T payload, final String topic, final String tenantId,
            final String receiverName, final Handler handler) {
        final String data;
        try {
            data = MpsObjectMapperModified.getInstance().writerFor(type).writeValueAsString(payload);
        } catch (final JsonProcessingException e) {
            handler.onFailure(e);
            return;
        }
        final Map<String, String> attributes = new HashMap<>();
        attributes.put("type", type.getSimpleName());
        if (tenantId != null) {
            attributes.put("tenantId", tenantId);
        }
        if (receiverName != null) {
            attributes.put("receiver", receiverName);
        }
        publish(topic, data, attributes, handler);
    }
}
