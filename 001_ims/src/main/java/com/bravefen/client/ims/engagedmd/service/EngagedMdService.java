package com.bravefen.client.ims.engagedmd.service;

import com.bravefen.bo.ims.MpsEngagedMdData;
import com.bravefen.bo.ims.config.ImsEngagedMdConfiguation;
import com.bravefen.client.ims.engagedmd.exception.EngagedMDException;

public interface EngagedMdService {

	/**
	 * Copies the signed PDF from the S3 bucket to the tenant's destination folder, then deletes its XML, PDF and JSON
	 * objects from the bucket.
	 */
	void signedDocumentDownload(MpsEngagedMdData mpsEngagedMd);

	void postPatientData() throws IllegalArgumentException, ClassNotFoundException;

	void validateEngagedMdConfiguration(ImsEngagedMdConfiguation engagedMdConfiguation);

	/**
	 * Posts the patient behind the transaction to EngagedMD's add_patient API and records the outcome as the
	 * transaction's status.
	 */
	void postNewAndUpdatePatientInfomation(Integer tranId, String meditabId)
			throws EngagedMDException, IllegalArgumentException, ClassNotFoundException;
}
