package com.bravefen.client.ims;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.data.mongo.MongoDataAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.scheduling.annotation.EnableAsync;

/**
 * The IMS service client. Each tenant has its own database, so no single DataSource is configured here.
 */
@SpringBootApplication(scanBasePackages = "com.bravefen", exclude = { DataSourceAutoConfiguration.class,
		MongoAutoConfiguration.class, MongoDataAutoConfiguration.class })
@EnableAsync
public class ImsClientApplication {

	public static void main(final String[] args) {
		SpringApplication.run(ImsClientApplication.class, args);
	}
}
