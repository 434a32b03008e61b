/*
 * Sends MonitorStats through MpsPublisher as JSON to the topic named by the monitor.machine
 * property. The message carries attributes for the MonitorStats type, the tenant pool id and the
 * receiver "Machine monitor". Publishing is asynchronous: the call returns at once, and the
 * outcome is only logged by the handler when the publish completes.
 */
package com.bravefen.core.maintenance;

import com.bravefen.core.MpsEnvironments;
import com.bravefen.core.publish.AbstractMpsPublisher;
import com.bravefen.core.publish.publishers.MpsPublisher;
import com.bravefen.core.util.LF;
import com.bravefen.entities.actuate.MonitorStats;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Publishes the stats of the machine that a client runs on to the machine monitor's topic (monitor.machine).
 */
@Component
public class MachineHealthMonitor {

    private static final Logger log = LoggerFactory.getLogger(MachineHealthMonitor.class);

    private final MpsPublisher mpsPublisher;
    private final MpsEnvironments mpsEnv;
    /**
     * Resolved when the bean is built. The placeholder has no default, so the context fails to
     * start without the property.
     */
    private final String monitorMachineTopic;

    public MachineHealthMonitor(final MpsPublisher mpsPublisher, final MpsEnvironments mpsEnv,
            @Value("${monitor.machine}") final String monitorMachineTopic) {
        this.mpsPublisher = mpsPublisher;
        this.mpsEnv = mpsEnv;
        this.monitorMachineTopic = monitorMachineTopic;
    }

    /**
     * Publishes the stats for the tenant pool; the outcome is logged.
     */
    public void publishMonitorStats(final MonitorStats monitorStats) {
        // The tenant id comes from MPS_PRODUCT_KEY. If it is null, publishClient leaves out the
        // tenantId attribute rather than failing.
        mpsPublisher.publishClient(MonitorStats.class, monitorStats, monitorMachineTopic, mpsEnv.getTenantPoolId(),
                "Machine monitor", new AbstractMpsPublisher.Handler() {
                    @Override
                    public void onSuccess(final String messageId) {
                        log.info(LF.format("Published the machine stats as message {}."), messageId);
                    }

                    @Override
                    public void onFailure(final Throwable t) {
                        // Failures are logged, not rethrown or retried, so the caller of
                        // publishMonitorStats never learns of them.
                        log.error(LF.format("Unable to publish the machine stats: {}"), t.getMessage());
                    }
                });
    }
}
