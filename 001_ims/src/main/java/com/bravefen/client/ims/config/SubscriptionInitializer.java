/*
 * At startup, when the pub/sub flag is enabled, starts one ImsSubscriber on the tenant-pool topic
 * and then one more for each tenant id in the injected list. Each subscriber is fetched from the
 * application context, so whether these are separate instances depends on that bean's scope. Topic
 * and subscription names are built with the active profile as a prefix. When the flag holds
 * anything other than "true", no subscriber is started.
 */
package com.bravefen.client.ims.config;

import com.bravefen.client.ims.core.ImsSubscriber;
import com.bravefen.constants.PubSubPrefix;
import com.bravefen.core.MpsEnvironments;
import com.bravefen.core.exceptions.MpsException;
import com.bravefen.core.subscribe.AbstractMpsSubscriber;
import com.bravefen.core.util.LF;

import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class SubscriptionInitializer {

    private static final Logger LOGGER = LoggerFactory.getLogger(SubscriptionInitializer.class);

    /**
     * The profile name plus a dash; for example, profile "dev" gives "dev-". It is shared by the
     * pool subscription id and the per-tenant names.
     */
    private static final String PROFILE_PREFIX = MpsEnvironments.profile() + "-";

    public static final String POOL_SUBSCRIPTION_ID = PROFILE_PREFIX + "POOL-";

    /**
     * The same profile prefix followed by the POOL enum name and a dash, so the pool topic becomes
     * profile-POOL-<poolId>.
     */
    private static final String POOL_TOPIC_PREFIX = MpsEnvironments.profile() + "-" + PubSubPrefix.POOL.name() + "-";

    private final ApplicationContext context;

    private final MpsEnvironments mpsEnv;

    private final List<String> imsTenants;

    @Autowired
    public SubscriptionInitializer(final ApplicationContext applicationContext,
            final MpsEnvironments mpsEnvironments, @Qualifier(value = "imsTenants") final List<String> imsTenants) {
        this.mpsEnv = mpsEnvironments;
        context = applicationContext;
        this.imsTenants = imsTenants;
    }

    @PostConstruct
    private void initialize() throws MpsException {
        // The comparison trims the flag and ignores case, so " TRUE " also enables subscriptions.
        if ("true".equalsIgnoreCase(MpsEnvironments.IS_PUBSUB_ENABLED.trim())) {
            final String poolSubscriptionId = AbstractMpsSubscriber.getSubscription(POOL_SUBSCRIPTION_ID,
                    mpsEnv.getTenantPoolId());
            final ImsSubscriber poolsubscriber = context.getBean(ImsSubscriber.class);
            final String topicName = POOL_TOPIC_PREFIX + mpsEnv.getTenantPoolId();

            // Initializing subscriber for the pool.
            LOGGER.info(LF.format("Initializing Subscriber for the pool: {}"), poolSubscriptionId);
            // The pool subscriber starts before any tenant subscriber, and it is given no id.
            poolsubscriber.start(topicName, poolSubscriptionId);

            if (!CollectionUtils.isEmpty(imsTenants)) {
                for (final String tenantId : imsTenants) {
                    LOGGER.info(LF.format("Initializing Subscriber for the tenant ", tenantId));

                    final ImsSubscriber subscriber = context.getBean(ImsSubscriber.class);
                    // The topic name and the subscription id come from the same call with the same
                    // arguments, so each tenant's subscriber uses one string for both.
                    final String tenantTopicName = AbstractMpsSubscriber.getSubscription(PROFILE_PREFIX, tenantId);
                    final String subscriptionId = AbstractMpsSubscriber.getSubscription(PROFILE_PREFIX, tenantId);
                    subscriber.start(tenantTopicName, subscriptionId);
                    subscriber.setId(tenantId);
                }
            }
        }
    }
}
