package com.bravefen.client.ims.healthinfoexchange;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.camel.CamelContext;
import org.apache.camel.component.quartz2.QuartzEndpoint;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.matchers.KeyMatcher;
import org.quartz.listeners.JobListenerSupport;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.util.FileSystemUtils;

import com.bravefen.client.ims.ImsContextTest;

/**
 * Base of the HIE job tests: fires a tenant's timer route as its cron would, against the SOAP stand-in's folder and
 * tenant1's practice database.
 */
abstract class HieRouteTest extends ImsContextTest {

	protected static final JdbcTemplate TENANT1 = new JdbcTemplate(new SingleConnectionDataSource(
			"jdbc:sybase:Tds:localhost:2638?ServiceName=tenant1", "dba", "sql", true));

	/** tenant1's route path (the program's working directory is the module's). */
	protected static final Path TENANT1_FILES = Path.of("ims-data", "tenant1");

	@Autowired
	private CamelContext camelContext;

	/** Runs the route's Quartz job once and waits until it has run (the route runs within the job). */
	protected void fire(final String routeId) throws Exception {
		final QuartzEndpoint timer = (QuartzEndpoint) camelContext.getRoute(routeId).getEndpoint();
		final Scheduler scheduler = timer.getComponent().getScheduler();
		final JobKey job = JobKey.jobKey(timer.getTriggerKey().getName(), timer.getTriggerKey().getGroup());
		final CountDownLatch done = new CountDownLatch(1);
		scheduler.getListenerManager().addJobListener(new JobListenerSupport() {

			@Override
			public String getName() {
				return routeId;
			}

			@Override
			public void jobWasExecuted(final JobExecutionContext context, final JobExecutionException e) {
				done.countDown();
			}
		}, KeyMatcher.keyEquals(job));
		try {
			scheduler.triggerJob(job);
			assertThat(done.await(60, TimeUnit.SECONDS)).isTrue();
		} finally {
			scheduler.getListenerManager().removeJobListener(routeId);
		}
	}

	protected static Path standIn(final String name) {
		return HIE_SERVER.getFolder().resolve(name);
	}

	protected static void clear(final Path... paths) {
		for (final Path path : paths) {
			FileSystemUtils.deleteRecursively(path.toFile());
		}
	}
}
