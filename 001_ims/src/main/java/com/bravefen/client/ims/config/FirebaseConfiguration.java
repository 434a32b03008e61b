package com.bravefen.client.ims.config;

import com.bravefen.client.ims.core.FirebaseEnvironment;
import com.bravefen.core.config.Ccr;
import com.bravefen.core.util.LF;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.internal.EmulatorCredentials;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;

/**
 * The Firebase Realtime Database (firebase.database.url), opened with the credentials that the licence check hands
 * over (Ccr). An emulator URL (http://host:port?ns=NAME), or the FIREBASE_DATABASE_EMULATOR_HOST setting, points the
 * SDK at an emulator, which needs no credentials: the SDK presents the emulator's own there, which the app also takes
 * when Ccr holds none.
 */
@Configuration
@DependsOn("authenticateApplication")
public class FirebaseConfiguration {

	private static final Logger log = LoggerFactory.getLogger(FirebaseConfiguration.class);

	@Bean
	public FirebaseDatabase firebaseDatabase(final Ccr ccr, final FirebaseEnvironment firebaseEnv) {
		final GoogleCredentials credentials = Objects.nonNull(ccr.getCr()) ? ccr.getCr() : new EmulatorCredentials();
		final FirebaseOptions options = FirebaseOptions.builder().setCredentials(credentials)
				.setDatabaseUrl(firebaseEnv.getDatabase().getUrl()).build();
		// One default app for the JVM: a second context in the same JVM uses the one already there.
		final FirebaseApp app =
				FirebaseApp.getApps().isEmpty() ? FirebaseApp.initializeApp(options) : FirebaseApp.getInstance();
		log.info(LF.format("Firebase database at {}"), app.getOptions().getDatabaseUrl());
		return FirebaseDatabase.getInstance(app);
	}
}
