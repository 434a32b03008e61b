package com.bravefen.client.ims.leadsubmission.repository;

import com.bravefen.bo.ims.LeadDetailsData;
import com.bravefen.client.ims.leadsubmission.exception.LeadSubmissionException;

/**
 * The leads in the tenant's practice database.
 */
public interface LeadSubmissionRepo {

   void saveLeadDetails(LeadDetailsData leadDetailsData) throws LeadSubmissionException;
}
