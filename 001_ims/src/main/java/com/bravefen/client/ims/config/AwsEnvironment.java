package com.bravefen.client.ims.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Bound from properties under the aws prefix: aws.storage.region and aws.storage.bucket, the S3 bucket where the
 * EngagedMD signed documents wait.
 */
@Configuration
@ConfigurationProperties(prefix = "aws")
public class AwsEnvironment {

	private Storage storage;

	public Storage getStorage() {
		return storage;
	}

	public void setStorage(final Storage storage) {
		this.storage = storage;
	}

	public static class Storage {

		private String region;
		private String bucket;

		public String getRegion() {
			return region;
		}

		public void setRegion(final String region) {
			this.region = region;
		}

		public String getBucket() {
			return bucket;
		}

		public void setBucket(final String bucket) {
			this.bucket = bucket;
		}
	}
}
