/*
 * Sets up the Pub/Sub publisher and subscriber builders in one of two ways: with the credentials
 * held in Ccr, or, when an emulator host is configured, over a plain-text gRPC channel with no
 * credentials. Every builder on the emulator shares one channel. It is created on first use and
 * shut down when the bean is destroyed.
 */
package com.bravefen.core.config;

import com.google.api.gax.core.FixedCredentialsProvider;
import com.google.api.gax.core.NoCredentialsProvider;
import com.google.api.gax.grpc.GrpcTransportChannel;
import com.google.api.gax.rpc.FixedTransportChannelProvider;
import com.google.auth.oauth2.ServiceAccountCredentials;
import com.google.cloud.pubsub.v1.Publisher;
import com.google.cloud.pubsub.v1.Subscriber;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;

import javax.annotation.PreDestroy;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * How the publishers and subscribers reach Pub/Sub: with the credentials in Ccr, or, when pubsub.emulator.host (also
 * PUBSUB_EMULATOR_HOST) names a host:port, that emulator over plain text without credentials.
 */
@Component
public class PubSubConnection {

    /** The project of the topics on an emulator, which has no credentials to name it. */
    private static final String EMULATOR_PROJECT = "ims";

    private final Ccr ccr;

    /**
     * An empty value, which is the default of the placeholder, selects the real service with
     * credentials.
     */
    private final String emulatorHost;

    /**
     * Set only inside channel() and read in close(), both under this object's lock.
     */
    private ManagedChannel emulatorChannel;

    public PubSubConnection(final Ccr ccr, @Value("${pubsub.emulator.host:}") final String emulatorHost) {
        this.ccr = ccr;
        this.emulatorHost = emulatorHost;
    }

    /** The project of the service account in Ccr. */
    public String getProjectId() {
        // Credentials that are not a service account, including null credentials when an emulator
        // is used, fall back to the emulator project.
        return ccr.getCr() instanceof ServiceAccountCredentials ? ((ServiceAccountCredentials) ccr.getCr()).getProjectId()
                : EMULATOR_PROJECT;
    }

    public Publisher.Builder connect(final Publisher.Builder builder) {
        if (StringUtils.isBlank(emulatorHost)) {
            // The credentials are read from Ccr at this call, so they must be set there before any
            // publisher or subscriber is built.
            return builder.setCredentialsProvider(FixedCredentialsProvider.create(ccr.getCr()));
        }
        return builder.setChannelProvider(FixedTransportChannelProvider.create(GrpcTransportChannel.create(channel())))
                .setCredentialsProvider(NoCredentialsProvider.create());
    }

    public Subscriber.Builder connect(final Subscriber.Builder builder) {
        if (StringUtils.isBlank(emulatorHost)) {
            return builder.setCredentialsProvider(FixedCredentialsProvider.create(ccr.getCr()));
        }
        return builder.setChannelProvider(FixedTransportChannelProvider.create(GrpcTransportChannel.create(channel())))
                .setCredentialsProvider(NoCredentialsProvider.create());
    }

    /**
     * Synchronized so that concurrent connect calls build one channel, not one each.
     */
    private synchronized ManagedChannel channel() {
        if (emulatorChannel == null) {
            emulatorChannel = ManagedChannelBuilder.forTarget(emulatorHost).usePlaintext().build();
        }
        return emulatorChannel;
    }

    /**
     * Only an emulator channel is closed here; without an emulator this does nothing.
     */
    @PreDestroy
    public synchronized void close() {
        if (emulatorChannel != null) {
            emulatorChannel.shutdown();
        }
    }
}
