package com.bravefen.client.ims.config;

import org.apache.camel.component.quartz2.QuartzComponent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * One Quartz 2 component for the routes' timers, named both "quartz2" (the scheduler=quartz2 option of the polling
 * routes) and "quartz" (the quartz:// timers), since Quartz 1 cannot run beside Quartz 2.
 */
@Configuration
public class QuartzComponentConfiguration {

	@Bean({ "quartz2", "quartz" })
	public QuartzComponent quartzComponent() {
		return new QuartzComponent();
	}
}
