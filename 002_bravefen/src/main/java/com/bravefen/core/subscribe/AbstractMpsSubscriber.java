package com.bravefen.core.subscribe;

import com.bravefen.core.config.PubSubConnection;
import com.bravefen.core.util.LF;
import com.google.api.core.ApiService;
import com.google.cloud.pubsub.v1.MessageReceiver;
import com.google.cloud.pubsub.v1.Subscriber;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.pubsub.v1.ProjectSubscriptionName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Receives the messages of one Pub/Sub subscription; each message is acknowledged once it has been handled.
 */
public abstract class AbstractMpsSubscriber {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractMpsSubscriber.class);

    @Autowired
    private PubSubConnection connection;

    private Subscriber subscriber;

    /**
     * The id of a subscription: the prefix followed by the id of the pool or tenant that it is for.
     */
    public static String getSubscription(final String prefix, final String id) {
        return prefix + id;
    }

    /**
     * Starts receiving the messages of the subscription, which is one of the topic's.
     */
    public void start(final String topic, final String subscriptionId) {
        final MessageReceiver receiver = (message, consumer) -> {
            try {
                receive(message.getData().toStringUtf8());
            } finally {
                consumer.ack();
            }
        };
        subscriber = connection.connect(
                Subscriber.newBuilder(ProjectSubscriptionName.of(connection.getProjectId(), subscriptionId), receiver))
                .build();
        subscriber.addListener(new ApiService.Listener() {

            @Override
            public void failed(final ApiService.State from, final Throwable failure) {
                LOGGER.error(LF.format("The subscriber of {} stopped"), subscriptionId, failure);
            }
        }, MoreExecutors.directExecutor());
        subscriber.startAsync();
        LOGGER.info(LF.format("Receiving the messages of the topic {} from the subscription {}"), topic, subscriptionId);
    }

    /**
     * Handles the data of one message.
     */
    protected abstract void receive(String data);
}
