/*
 * Handles an IMS message for the lead submission service: when its task is
 * LEAD_DETAILS_SUBMISSION, the payload is turned into LeadDetailsData and handed to
 * LeadSubmissionRepo, which stores it under the tenant held in TenantContext. Every other task
 * falls through without work. Any exception inside the switch is logged rather than rethrown, and
 * resolve returns null on each path.
 */
package com.bravefen.client.ims.leadsubmission;

import com.bravefen.bo.ims.ImsMessage;
import com.bravefen.bo.ims.LeadDetailsData;
import com.bravefen.client.ims.config.datasource.TenantContext;
import com.bravefen.client.ims.leadsubmission.repository.LeadSubmissionRepo;
import com.bravefen.constants.ImsServices;
import com.bravefen.core.bo.MpsMessage;
import com.bravefen.core.resolver.AbstractTaskResolver;
import com.bravefen.core.util.LF;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service(value = "leadSubmissionResolver")
public class LeadSubmissionResolver extends AbstractTaskResolver {

   private static final Logger log = LoggerFactory.getLogger(LeadSubmissionResolver.class);

   @Autowired
   private LeadSubmissionRepo leadSubmissionRepo;

   @Override
   public MpsMessage resolve(MpsMessage message) {

      // The cast sits outside the try block, so a message that is not an ImsMessage throws
      // ClassCastException straight to the caller.
      ImsMessage mpsMessage = (ImsMessage) message;
      String type = mpsMessage.getType();
      Object data = mpsMessage.getData();
      log.trace(LF.format("Inside {} and trying to switch to task: {}", mpsMessage.getReceiver()),
              this.getClass().getName(), mpsMessage.getImsTask().toString());

      try {
         switch (mpsMessage.getImsTask()) {
            case LEAD_DETAILS_SUBMISSION:
               // The inherited getData builds the LeadDetailsData from the message's type string
               // and raw data object.
               LeadDetailsData leadDetailsData = super.getData(type, data, LeadDetailsData.class);
               log.info(LF.format("Saving details in the DB.", TenantContext.getTenantId(), ImsServices.LEAD_SUBMISSION.getName()));
               Date dateOfBirth = leadDetailsData.getDateOfBirth();
               // Date of birth is optional; only print the zone conversion when present
               if (dateOfBirth != null) {
               Instant instant = dateOfBirth.toInstant();
               ZoneId systemZone = ZoneId.systemDefault();
               System.out.println(systemZone);
               
                 // The instant is read in the JVM default zone and then shifted to UTC, so only
                 // the UTC calendar date is printed; with a default zone of UTC+05:30, local
                 // midnight on 1990-03-15 becomes 1990-03-14T18:30Z and prints 1990-03-14.
                 ZonedDateTime systemZonedDateTime = instant.atZone(systemZone);
                 ZoneId utcZone = ZoneId.of("UTC");
                 ZonedDateTime utcZonedDateTime = systemZonedDateTime.withZoneSameInstant(utcZone);
                 System.out.println(java.sql.Date.valueOf(utcZonedDateTime.toLocalDate()));
                 System.out.println("localtimezone : "+systemZone);
                 System.out.println("targettimezone : "+utcZonedDateTime);
               }

                // The repository picks its data source by TenantContext's tenant id, so that id
                // must already be set on this thread.
                leadSubmissionRepo.saveLeadDetails(leadDetailsData);
               log.info(LF.format("Lead details submission process is completed.", TenantContext.getTenantId(), ImsServices.LEAD_SUBMISSION.getName()));
               break;
            default:
               break;
         }
      } catch (Exception ex) {
         log.error(LF.format("Error in LeadSubmissionResolver: {}", mpsMessage.getReceiver()), ex);
      }

      // No reply message is produced, so callers get null whether the save succeeded or failed.
      return null;
   }

}
