package com.bravefen.client.ims.config;

import com.bravefen.core.email.bo.SMTPConfiguration;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * SMTP settings of the alert mails. The password is the e-crs value "p" that AuthenticateApplication sets as a
 * system property.
 */
@Component
public class AwsSesEmailConfiguration {

	@Value("${aws.ses.smtp.host}")
	private String host;

	@Value("${aws.ses.smtp.port}")
	private Integer port;

	@Value("${aws.ses.smtp.username}")
	private String username;

	public SMTPConfiguration getAWSSmtpConfiguration() {
		final SMTPConfiguration configuration = new SMTPConfiguration();
		configuration.setHost(host);
		configuration.setPort(port);
		configuration.setUsername(username);
		configuration.setPassword(System.getProperty("p"));
		configuration.setStartTlsEnable(true);
		configuration.setSmtpAuth(true);
		return configuration;
	}
}
