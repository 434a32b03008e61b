package com.bravefen.client.ims.healthinfoexchange;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.apache.camel.CamelContext;
import org.apache.camel.builder.NotifyBuilder;
import org.apache.camel.component.quartz2.QuartzEndpoint;
import org.quartz.JobKey;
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

	/** Runs the route's Quartz job once and waits until the exchange is done. */
	protected void fire(final String routeId) throws Exception {
		final QuartzEndpoint timer = (QuartzEndpoint) camelContext.getRoute(routeId).getEndpoint();
		final NotifyBuilder done = new NotifyBuilder(camelContext).fromRoute(routeId).whenDone(1).create();
		timer.getComponent().getScheduler()
				.triggerJob(JobKey.jobKey(timer.getTriggerKey().getName(), timer.getTriggerKey().getGroup()));
		assertThat(done.matches(60, TimeUnit.SECONDS)).isTrue();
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
