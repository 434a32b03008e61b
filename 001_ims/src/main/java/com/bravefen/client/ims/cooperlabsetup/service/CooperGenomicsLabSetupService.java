/*
 * Declares the lab-setup operations the REST layer delegates to: new and updated TRFs, biopsy
 * details and biopsy order documents, each keyed by a meditabId, plus a download step driven by a
 * stored entity. Every method returns void, so callers see failure only as an exception.
 */
package com.bravefen.client.ims.cooperlabsetup.service;

import com.bravefen.client.ims.cooperlabsetup.bo.biopsy.BiopsyOrderDocumentsRequest;
import com.bravefen.client.ims.cooperlabsetup.bo.biopsy.BiopsyRequest;
import com.bravefen.client.ims.cooperlabsetup.bo.trf.NewTrfRequest;
import com.bravefen.client.ims.cooperlabsetup.bo.trf.UpdateTRFRequest;
import com.bravefen.entities.ims.cooperGenomics.ImsCooperGenomicsLabSetupData;

public interface CooperGenomicsLabSetupService {

	/**
	 * Unlike the other methods, this takes a persisted lab-setup entity rather than a meditabId
	 * and request body, and the controller does not call it.
	 */
	void downloadCooperLabResponse(final ImsCooperGenomicsLabSetupData data);

	public void postNewTRFRequestToCooperLab(final String meditabId, final NewTrfRequest trfRequest);
	public void updateTrfRequests(final String meditabId, final UpdateTRFRequest updateTrfRequest);
	public void postNewBiopsyRequest(final String meditabId, final BiopsyRequest biopsyRequest);
	void uploadBiopsyOrderDocuments(final String meditabId, final BiopsyOrderDocumentsRequest biopsyOrderDocumentsRequest);
}
