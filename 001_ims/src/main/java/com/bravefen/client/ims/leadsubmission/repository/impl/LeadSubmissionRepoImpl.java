/*
 * Stores one lead by calling the stored procedure sp_lead_management_import on the current
 * tenant's data source, with 28 positional parameters filled from a LeadDetailsData. The tenant id
 * from TenantContext selects the DataSource in the imsClientDatasources map, so the tenant must be
 * set before saveLeadDetails is called. The date of birth is reduced to its UTC calendar date, and
 * the attachments list is sent both as JSON text and as a count. SQL and JSON failures are logged
 * and rethrown as LeadSubmissionException.
 */
package com.bravefen.client.ims.leadsubmission.repository.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.bravefen.bo.ims.LeadDetailsData;
import com.bravefen.client.ims.config.datasource.TenantContext;
import com.bravefen.client.ims.leadsubmission.exception.LeadSubmissionException;
import com.bravefen.client.ims.leadsubmission.repository.LeadSubmissionRepo;
import com.bravefen.constants.ImsServices;
import com.bravefen.core.config.MpsObjectMapperModified;
import com.bravefen.core.util.LF;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.sql.DataSource;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
@Repository
public class LeadSubmissionRepoImpl implements LeadSubmissionRepo {

   private static final Logger log = LoggerFactory.getLogger(LeadSubmissionRepoImpl.class);
   @PersistenceContext(unitName = "entityManagerFactory")
   private EntityManager entityManager;
   private MpsObjectMapperModified objectMapper = MpsObjectMapperModified.getInstance();
   @Autowired
   @Qualifier("imsClientDatasources")
   private Map<String,DataSource> dataSourceImsClients;

   @Override
   public void saveLeadDetails(LeadDetailsData leadDetailsData) throws LeadSubmissionException {
      DataSource currentTenantDS = dataSourceImsClients.get(TenantContext.getTenantId());
      // Try-with-resources closes the statement and then the connection on every path. Every value
      // below is bound by position, so the setter indexes must follow the procedure's parameter
      // order.
      try (Connection connection = currentTenantDS.getConnection(); PreparedStatement callableStatement = connection.prepareStatement("CALL sp_lead_management_import(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
         callableStatement.setString(1, leadDetailsData.getFirstName());
         callableStatement.setString(2, leadDetailsData.getLastName());
         callableStatement.setString(3, leadDetailsData.getMiddleName());
         callableStatement.setString(4, leadDetailsData.getAka());
          callableStatement.setBigDecimal(5, leadDetailsData.getReferredBy());
         callableStatement.setString(6, leadDetailsData.getInterestedProcedures());
         callableStatement.setBigDecimal(7, leadDetailsData.getAssignTo());
         callableStatement.setString(8, leadDetailsData.getEntryFrom());
          if (Objects.nonNull(leadDetailsData.getDateOfBirth())) {
              Date dateOfBirth = leadDetailsData.getDateOfBirth();
              // The date-of-birth instant is read in the JVM default zone, moved to UTC, and only
              // the UTC date is bound. For example, 2000-01-01T00:00 in UTC-05:00 is
              // 2000-01-01T05:00Z and binds 2000-01-01, while the same local time in UTC+09:00
              // binds 1999-12-31.
              Instant instant = dateOfBirth.toInstant();
              ZoneId systemZone = ZoneId.systemDefault();
        ZonedDateTime systemZonedDateTime = instant.atZone(systemZone);
        ZoneId utcZone = ZoneId.of("UTC");
        ZonedDateTime utcZonedDateTime = systemZonedDateTime.withZoneSameInstant(utcZone);
        callableStatement.setDate(9, java.sql.Date.valueOf(utcZonedDateTime.toLocalDate()));

          } else {
              // A missing date of birth binds a null Date, so parameter 9 still has a value before
              // execute.
              callableStatement.setDate(9, null);
          }
         
         callableStatement.setString(10, leadDetailsData.getSex());
         callableStatement.setString(11, leadDetailsData.getStreetAddress());
         callableStatement.setString(12, leadDetailsData.getZip());
         callableStatement.setString(13, leadDetailsData.getPhoneHome());
         callableStatement.setString(14, leadDetailsData.getPhoneWork());
         callableStatement.setString(15, leadDetailsData.getPhoneCell());
         callableStatement.setString(16, leadDetailsData.getPreferredPhone());
         callableStatement.setString(17, leadDetailsData.getFax());
         callableStatement.setString(18, leadDetailsData.getEmail());
         callableStatement.setString(19, leadDetailsData.getPreferredCommunication());
          callableStatement.setBigDecimal(20, leadDetailsData.getReferralSource());
          callableStatement.setBigDecimal(21, leadDetailsData.getPreferredOfficeId());
          callableStatement.setBigDecimal(22, leadDetailsData.getPreferredProviderId());
         // A null isUrgent flag is sent as false.
         callableStatement.setBoolean(23, Objects.nonNull(leadDetailsData.getIsUrgent()) ? leadDetailsData.getIsUrgent() : false);
         callableStatement.setString(24, leadDetailsData.getInterestLevel());
         // Attachments are sent as JSON text; a serialization failure is caught below as
         // JsonProcessingException.
         callableStatement.setString(25, objectMapper.writeValueAsString(leadDetailsData.getAttachments()));
         // The count is 0 for a null or empty list, otherwise the list size; for example, three
         // attachments send 3.
         callableStatement.setInt(26, CollectionUtils.isEmpty(leadDetailsData.getAttachments()) ? 0 : leadDetailsData.getAttachments().size());
         callableStatement.setString(27, leadDetailsData.getMessageNote());
         callableStatement.setString(28, leadDetailsData.getReasonForAppointment());
         callableStatement.execute();
      } catch (SQLException sqlException) {
         // The failure is logged and then rethrown as LeadSubmissionException so the caller sees
         // it; the SQL message and the exception's text are joined into the new message.
         log.error(LF.format("Error: {} while inserting lead details.", TenantContext.getTenantId(), ImsServices.LEAD_SUBMISSION.getName()), sqlException.getMessage(), sqlException);
         throw new LeadSubmissionException(LF.format(sqlException.getMessage(), TenantContext.getTenantId()) + sqlException);
      } catch (JsonProcessingException ex) {
         log.error(LF.format("Error: {} while converting attachment field.", TenantContext.getTenantId(), ImsServices.LEAD_SUBMISSION.getName()), ex.getMessage());
         // Unlike the SQL branch, this branch keeps the JSON exception as the cause of the new
         // exception.
         throw new LeadSubmissionException("Error: " + ex.getMessage() + " while converting attachment field.", ex);
      }
   }

}
