package com.bravefen.client.ims.core.util;

import com.bravefen.bo.ims.labSetup.LabSetupData;
import com.bravefen.client.ims.core.FirebaseEnvironment;
import com.bravefen.core.util.LF;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Writes to the client's collections in the Firebase Realtime Database.
 */
@Component
public class FirebaseUtil {

	private static final Logger log = LoggerFactory.getLogger(FirebaseUtil.class);

	private final FirebaseDatabase firebaseDatabase;
	private final FirebaseEnvironment firebaseEnv;

	public FirebaseUtil(final FirebaseDatabase firebaseDatabase, final FirebaseEnvironment firebaseEnv) {
		this.firebaseDatabase = firebaseDatabase;
		this.firebaseEnv = firebaseEnv;
	}

	/**
	 * Writes the lab setup to the lab-setup collection under its file id, replacing what was there. The write is not
	 * awaited; its outcome is logged.
	 */
	public void insertLabSetupData(final LabSetupData labSetupData) {
		firebaseDatabase.getReference(firebaseEnv.getDatabase().getCollection().getLabSetup())
				.child(labSetupData.getFileId()).setValue(labSetupData, (error, reference) -> {
					if (Objects.nonNull(error)) {
						log.error(LF.format("Unable to write the lab setup {} to Firebase: {}"),
								labSetupData.getFileId(), error.getMessage());
					} else {
						log.info(LF.format("Wrote the lab setup {} to Firebase."), labSetupData.getFileId());
					}
				});
	}
}
