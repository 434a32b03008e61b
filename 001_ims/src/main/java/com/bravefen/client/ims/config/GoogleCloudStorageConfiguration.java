package com.bravefen.client.ims.config;

import com.bravefen.core.config.Ccr;
import com.google.cloud.storage.Storage;
import com.google.cloud.storage.StorageOptions;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Lazy;

/**
 * Google Cloud Storage, with the cloud credentials that the service manager hands over at the licence check; it is
 * built when first needed.
 */
@Configuration
public class GoogleCloudStorageConfiguration {

	@Bean
	@Lazy
	@DependsOn("authenticateApplication")
	public Storage googleCloudStorage(final Ccr ccr) {
		return StorageOptions.newBuilder().setCredentials(ccr.getCr()).build().getService();
	}
}
