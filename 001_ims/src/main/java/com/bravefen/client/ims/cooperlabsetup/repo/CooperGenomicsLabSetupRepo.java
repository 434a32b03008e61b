/*
 * Declares the data operations of the lab setup flow: fetching request-form data by cycle id or
 * TRF id, reading the biopsy patient, embryo and document records of a request, and writing back
 * request status, a result path and document status.
 */
package com.bravefen.client.ims.cooperlabsetup.repo;

import com.bravefen.client.ims.cooperlabsetup.bo.biopsy.ImsBiopsyEmbryoInformation;
import com.bravefen.client.ims.cooperlabsetup.bo.biopsy.ImsBiopsyOrderDocument;
import com.bravefen.client.ims.cooperlabsetup.bo.biopsy.ImsBiopsyPatientInformation;
import com.bravefen.client.ims.cooperlabsetup.bo.trf.IMSTrfInformation;

import java.util.List;

public interface CooperGenomicsLabSetupRepo {

  /**
   * The cycle id is typed as a String, but the implementation parses it as an integer.
   */
  public IMSTrfInformation getTRFInfromationFromCycleID(String cycleID);

  public IMSTrfInformation getTRFInfromationFromTRFID(String transactionID);

  public void updateRequestStatus(String cycleID, String transactionID, int status, String note);

  public ImsBiopsyPatientInformation getPatientBiopsyInformation(String transactionID);

  public List<ImsBiopsyEmbryoInformation> getPatientBiopsyEmbryoInformation(String transactionID);

  public List<ImsBiopsyOrderDocument> getBiopsyOrderDocumentPathDetails(String biopsyOrderId);

  public void validateTRFId(String transactionID, String path);

  public void updateSendDocumentStatus(String biopsyOrderId);

}
