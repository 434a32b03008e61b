/*
 * Gathers service URIs, messaging topic names, an OAuth2 claim name, database connection retry
 * settings and the build version from Spring properties into one singleton bean. Each field is
 * filled by @Value when the bean is created. No placeholder has a default, so a missing property
 * stops the application context from starting rather than leaving a null. The setters change this
 * one shared instance, so a value set at runtime is seen by every bean that holds it, with no
 * synchronisation.
 */
package com.bravefen.client.ims.core;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ImsClientEnvironment {

	/**
	 * Each URI is injected as the raw string from configuration; nothing here checks its format or
	 * adds a trailing slash.
	 */
	@Value("${mps.service.manager.uri}")
	private String managerServiceUri;
	
	@Value("${mps.insurance.intercede.manager.uri}")
	private String insuranceIntercedeManagerUri;
	
	@Value("${mps.document.analyze.uri}")
	private String documentAnalyzerUri;
	
	/**
	 * The outbound fax and SMS topics come from flutter.* keys, so changing a topic name is a
	 * configuration change, not a code change.
	 */
	@Value("${flutter.faxOutbound.topic}")
	private String faxOutboundTopic;

	@Value("${flutter.smsOutbound.topic}")
	private String smsOutboundTopic;

	/**
	 * The property key is monitor.machine, not a *.topic key, though the value is held as a topic
	 * name.
	 */
	@Value("${monitor.machine}")
	private String monitorMachineTopic;

	/**
	 * Only the claim's name is held here; reading it from a token is left to the code that calls
	 * getOauth2Claim.
	 */
	@Value("${security.oauth2.resource.claim}")
	private String oauth2Claim;

	@Value("${mps.flutter.manager.uri}")
	private String flutterServiceUri;
	
	@Value("${mps.messaging.service.uri}")
	private String messagingServiceUri;

	/**
	 * Converted from text to Integer at injection; a non-numeric value stops startup with a
	 * conversion error.
	 */
	@Value("${database.validateConnection.retryAttempt}")
	private Integer dbValidateConnectionRetryAttempt;

	/**
	 * The unit of this waiting time is set by the code that reads it, not here.
	 */
	@Value("${database.validateConnection.waitingTime}")
	private Integer dbValidateConnectionWaitingTime;

	/**
	 * Note the key-to-field mapping: flutter.faxInbound.feedbackTopic fills
	 * faxInboundfeedbackTopic, with a lowercase f in feedback, and the getter keeps that spelling.
	 */
	@Value("${flutter.faxInbound.feedbackTopic}")
	private String faxInboundfeedbackTopic;

	@Value("${flutter.smsInbound.feedbackTopic}")
	private String smsInboundfeedbackTopic;

	/**
	 * The key flutter.analysis.feedbackTopic fills a field named faxAnalysisFeedback, so search by
	 * key, not field name, when tracing this value.
	 */
	@Value("${flutter.analysis.feedbackTopic}")
	private String faxAnalysisFeedback;

	@Value("${mps.drug.manager.uri}")
	private String drugManagerUri;
	
	@Value("${mps.broadcast.manager.uri}")
	private String broadcastManagerUri;

	/**
	 * Read from build.version like any other property, so it reports whatever the configuration
	 * supplies.
	 */
	@Value("${build.version}")
	private String buildVersion;
	
	public String getSmsOutboundTopic() {
		return smsOutboundTopic;
	}

	public void setSmsOutboundTopic(String smsOutboundTopic) {
		this.smsOutboundTopic = smsOutboundTopic;
	}

	public String getSmsInboundfeedbackTopic() {
		return smsInboundfeedbackTopic;
	}

	public void setSmsInboundfeedbackTopic(String smsInboundfeedbackTopic) {
		this.smsInboundfeedbackTopic = smsInboundfeedbackTopic;
	}

	public String getMessagingServiceUri() {
		return messagingServiceUri;
	}

	public void setMessagingServiceUri(final String messagingServiceUri) {
		this.messagingServiceUri = messagingServiceUri;
	}

	public String getFaxAnalysisFeedback() {
		return faxAnalysisFeedback;
	}

	public void setFaxAnalysisFeedback(String faxAnalysisFeedback) {
		this.faxAnalysisFeedback = faxAnalysisFeedback;
	}

	public String getManagerServiceUri() {
		return managerServiceUri;
	}

	public void setManagerServiceUri(final String managerServiceUri) {
		this.managerServiceUri = managerServiceUri;
	}

	public String getFaxOutboundTopic() {
		return faxOutboundTopic;
	}

	public void setFaxOutboundTopic(final String faxOutboundTopic) {
		this.faxOutboundTopic = faxOutboundTopic;
	}

	public String getMonitorMachineTopic() {
		return monitorMachineTopic;
	}

	public void setMonitorMachineTopic(final String monitorMachineTopic) {
		this.monitorMachineTopic = monitorMachineTopic;
	}

	public String getOauth2Claim() {
		return oauth2Claim;
	}

	public void setOauth2Claim(final String oauth2Claim) {
		this.oauth2Claim = oauth2Claim;
	}

	public String getFlutterServiceUri() {
		return flutterServiceUri;
	}

	public void setFlutterServiceUri(final String flutterServiceUri) {
		this.flutterServiceUri = flutterServiceUri;
	}

	/**
	 * Returns Integer, not int; if a setter has stored null, callers that unbox it will throw
	 * NullPointerException.
	 */
	public Integer getDbValidateConnectionRetryAttempt() {
		return dbValidateConnectionRetryAttempt;
	}

	public void setDbValidateConnectionRetryAttempt(final Integer dbValidateConnectionRetryAttempt) {
		this.dbValidateConnectionRetryAttempt = dbValidateConnectionRetryAttempt;
	}

	public Integer getDbValidateConnectionWaitingTime() {
		return dbValidateConnectionWaitingTime;
	}

	public void setDbValidateConnectionWaitingTime(final Integer dbValidateConnectionWaitingTime) {
		this.dbValidateConnectionWaitingTime = dbValidateConnectionWaitingTime;
	}

	public String getFaxInboundfeedbackTopic() {
		return faxInboundfeedbackTopic;
	}

	public void setFaxInboundfeedbackTopic(final String faxInboundfeedbackTopic) {
		this.faxInboundfeedbackTopic = faxInboundfeedbackTopic;
	}

	public String getBuildVersion() {
		return buildVersion;
	}

	/**
	 * After startup, nothing shown here calls this; overwriting it changes what getBuildVersion
	 * reports from then on.
	 */
	public void setBuildVersion(final String buildVersion) {
		this.buildVersion = buildVersion;
	}

	public String getInsuranceIntercedeManagerUri() {
		return insuranceIntercedeManagerUri;
	}

	public void setInsuranceIntercedeManagerUri(String insuranceIntercedeManagerUri) {
		this.insuranceIntercedeManagerUri = insuranceIntercedeManagerUri;
	}

	public String getDocumentAnalyzerUri() {
		return documentAnalyzerUri;
	}

	public void setDocumentAnalyzerUri(String documentAnalyzerUri) {
		this.documentAnalyzerUri = documentAnalyzerUri;
	}

	public String getDrugManagerUri() {
		return drugManagerUri;
	}

	public void setDrugManagerUri(String drugManagerUri) {
		this.drugManagerUri = drugManagerUri;
	}

	public String getBroadcastManagerUri() {
		return broadcastManagerUri;
	}

	/**
	 * Like every setter here, this applies to all users of the singleton at once.
	 */
	public void setBroadcastManagerUri(String broadcastManagerUri) {
		this.broadcastManagerUri = broadcastManagerUri;
	}
}
