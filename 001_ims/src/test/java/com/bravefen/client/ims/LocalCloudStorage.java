package com.bravefen.client.ims;

import com.google.cloud.storage.Storage;
import com.google.cloud.storage.contrib.nio.testing.LocalStorageHelper;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;

/**
 * The tests' Google Cloud Storage: the in-memory storage of google-cloud-nio, in place of the one built with the
 * credentials of the licence check. ImsContextTest imports it; it carries no configuration annotation, so that the
 * program's component scan does not take it up when ChildRun starts the program with the test classpath.
 */
public class LocalCloudStorage {

	@Bean
	@Primary
	public Storage localCloudStorage() {
		return LocalStorageHelper.getOptions().getService();
	}
}
