/*
 * Binds properties under the "firebase" prefix into a small object tree: a Database with a url and
 * a Collection, where the Collection holds five collection names. Spring Boot fills it through the
 * setters, so firebase.database.collection.lab-setup, for example, lands in Collection.labSetup.
 * Nothing is validated; any key left unset stays null.
 */
package com.bravefen.client.ims.core;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "firebase")
public class FirebaseEnvironment {
	/**
	 * Stays null when no firebase.database.* keys are present, so callers chaining
	 * getDatabase().getCollection() fail in that case.
	 */
	private Database database;

	public Database getDatabase() {
		return database;
	}

	public void setDatabase(final Database database) {
		this.database = database;
	}

	/**
	 * Holds only names; which name is used for what is decided by whoever reads these getters.
	 */
	public static class Collection {
		private String serviceLevel;
		private String applicationUpdate;
		private String labSetup;
		private String imsAlert;
		private String queryExecutionRecords;

		public String getServiceLevel() {
			return serviceLevel;
		}

		public String getApplicationUpdate() {
			return applicationUpdate;
		}

		public String getLabSetup() {
			return labSetup;
		}

		public String getImsAlert() {
			return imsAlert;
		}

		public String getQueryExecutionRecords() {
			return queryExecutionRecords;
		}

		public void setServiceLevel(final String serviceLevel) {
			this.serviceLevel = serviceLevel;
		}

		public void setApplicationUpdate(final String applicationUpdate) {
			this.applicationUpdate = applicationUpdate;
		}

		public void setLabSetup(final String labSetup) {
			this.labSetup = labSetup;
		}

		public void setImsAlert(final String imsAlert) {
			this.imsAlert = imsAlert;
		}

		public void setQueryExecutionRecords(final String queryExecutionRecords) {
			this.queryExecutionRecords = queryExecutionRecords;
		}
	}

	/**
	 * The Collection it holds is null unless at least one firebase.database.collection.* key is
	 * set.
	 */
	public static class Database {
		private String url;
		private Collection collection;

		public String getUrl() {
			return url;
		}

		public Collection getCollection() {
			return collection;
		}

		public void setUrl(final String url) {
			this.url = url;
		}

		public void setCollection(final Collection collection) {
			this.collection = collection;
		}
	}
}
