package com.bravefen.client.ims;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.mockito.Mockito;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.boot.builder.SpringApplicationBuilder;

import com.bravefen.client.ims.config.AuthenticateApplication;

/**
 * Starts the program in this JVM behind the licence check, as ImsContextTest does (the authenticateApplication bean
 * replaced, and the in-memory cloud storage), for a child run (ChildRun). An argument TENANT=ID first gives that tenant's practice database the
 * meditab id ID (system parameter 44); the other arguments go to the program.
 */
public final class BehindLicenceCheck {

	private BehindLicenceCheck() {
	}

	public static void main(final String[] args) throws SQLException {
		final List<String> programArgs = new ArrayList<>();
		for (final String arg : args) {
			if (arg.startsWith("--")) {
				programArgs.add(arg);
			} else {
				setMeditabId(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
			}
		}
		new SpringApplicationBuilder(ImsClientApplication.class, LocalCloudStorage.class)
				.initializers(context -> context.addBeanFactoryPostProcessor(BehindLicenceCheck::replaceAuthentication))
				.run(programArgs.toArray(new String[0]));
	}

	private static void replaceAuthentication(final ConfigurableListableBeanFactory beanFactory) {
		final BeanDefinitionRegistry registry = (BeanDefinitionRegistry) beanFactory;
		registry.removeBeanDefinition("authenticateApplication");
		registry.registerBeanDefinition("authenticateApplication", new RootBeanDefinition(AuthenticateApplication.class,
				() -> Mockito.mock(AuthenticateApplication.class, Mockito.CALLS_REAL_METHODS)));
	}

	/** Sets the meditab id (system parameter 44) that the tenant's practice database holds. */
	public static void setMeditabId(final String tenant, final String meditabId) throws SQLException {
		try (Connection connection = DriverManager
				.getConnection("jdbc:sybase:Tds:localhost:2638?ServiceName=" + tenant, "dba", "sql");
				PreparedStatement statement = connection.prepareStatement("MERGE INTO system_parameters"
						+ " (parameter_id, user_cd, char_value) KEY (parameter_id, user_cd) VALUES ('44', 'system', ?)")) {
			statement.setString(1, meditabId);
			statement.executeUpdate();
		}
	}
}
