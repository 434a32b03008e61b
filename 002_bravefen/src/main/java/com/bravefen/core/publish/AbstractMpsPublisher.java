/*
 * Lets subclasses publish a text payload with attributes through publish. A Publisher is created
 * lazily for each topic through PubSubConnection and cached for reuse. The outcome of each publish
 * goes to the caller's Handler, and all cached publishers are shut down when the bean is
 * destroyed.
 */
package com.bravefen.core.publish;

import com.bravefen.core.config.PubSubConnection;
import com.bravefen.core.util.LF;
import com.google.api.core.ApiFutureCallback;
import com.google.api.core.ApiFutures;
import com.google.cloud.pubsub.v1.Publisher;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.protobuf.ByteString;
import com.google.pubsub.v1.PubsubMessage;
import com.google.pubsub.v1.TopicName;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Publishes messages to Pub/Sub topics, one publisher per topic, and reports each outcome to a handler.
 */
public abstract class AbstractMpsPublisher {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractMpsPublisher.class);

    /**
     * Told the outcome of one publish: the id that Pub/Sub gave the message, or the failure.
     */
    public interface Handler {

        void onSuccess(String messageId);

        void onFailure(Throwable t);
    }

    /**
     * Keyed by the short topic name. A concurrent map is used so that simultaneous first publishes
     * to a topic build a single publisher.
     */
    private final Map<String, Publisher> publishers = new ConcurrentHashMap<>();

    @Autowired
    private PubSubConnection connection;

    protected void publish(final String topic, final String data, final Map<String, String> attributes,
            final Handler handler) {
        final Publisher publisher;
        try {
            // createPublisher wraps IOException as unchecked, since computeIfAbsent cannot throw a
            // checked exception. A failed creation stores no entry, so the next publish to that
            // topic tries again.
            publisher = publishers.computeIfAbsent(topic, this::createPublisher);
        } catch (final UncheckedIOException e) {
            handler.onFailure(e.getCause());
            return;
        }
        final PubsubMessage message = PubsubMessage.newBuilder().setData(ByteString.copyFromUtf8(data))
                .putAllAttributes(attributes).build();
        // With the direct executor, the handler runs on whichever thread completes the future, so
        // handlers should return quickly.
        ApiFutures.addCallback(publisher.publish(message), new ApiFutureCallback<String>() {

            @Override
            public void onSuccess(final String messageId) {
                handler.onSuccess(messageId);
            }

            @Override
            public void onFailure(final Throwable t) {
                handler.onFailure(t);
            }
        }, MoreExecutors.directExecutor());
    }

    private Publisher createPublisher(final String topic) {
        try {
            // The topic is qualified with the connection's project; for example, topic "x" on the
            // emulator becomes projects/ims/topics/x.
            return connection.connect(Publisher.newBuilder(TopicName.of(connection.getProjectId(), topic))).build();
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @PreDestroy
    public void shutdown() {
        for (final Publisher publisher : publishers.values()) {
            publisher.shutdown();
            try {
                // Each publisher gets up to 10 seconds, so with three topics a shutdown can take
                // up to 30 seconds.
                publisher.awaitTermination(10, TimeUnit.SECONDS);
            } catch (final InterruptedException e) {
                LOGGER.warn(LF.format("Interrupted while closing the publisher of {}"), publisher.getTopicNameString());
                // Restores the interrupt flag, and the loop goes on to shut down the remaining
                // publishers.
                Thread.currentThread().interrupt();
            }
        }
    }
}
