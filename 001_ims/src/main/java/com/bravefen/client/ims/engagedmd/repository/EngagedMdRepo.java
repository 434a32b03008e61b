package com.bravefen.client.ims.engagedmd.repository;

import com.bravefen.client.ims.engagedmd.bo.EngagedMdPatientData;

import java.util.List;

public interface EngagedMdRepo {

	/**
	 * Every patient of the practice, with the partner's details.
	 */
	List<EngagedMdPatientData> loadPatientData();

	/**
	 * The patient behind a post request's transaction, or null when there is none.
	 */
	EngagedMdPatientData getPatientDetails(Integer tranId);

	/**
	 * Records the outcome of a post request: 2 when EngagedMD took the patient, 3 with a note when it did not.
	 */
	void updatePatientDataPostRequestStatus(Integer tranId, int status, String note);
}
