/*
 * Runs native SQL against the tenant's sms_message_tracker table and calls the procedures
 * sp_ims_sms_save_outbound and sp_ims_sms_save_inbound. Every method first authenticates Sybase
 * through ImsCommonRepo, then unwraps the Hibernate Session from the shared EntityManager, inside
 * a class-level Spring transaction. Each save procedure returns one row, mapped by alias to the
 * keys MessageTrackerRepo names. The flag updates return the number of rows changed.
 */
package com.bravefen.client.ims.sms.repo.impl;

import com.bravefen.bo.common.flutter.MpsInboundSms;
import com.bravefen.bo.common.flutter.MpsOutboundStatus;
import com.bravefen.client.ims.core.repository.ImsCommonRepo;
import com.bravefen.client.ims.sms.bo.ImsChatSms;
import com.bravefen.client.ims.sms.bo.SmsEvent;
import com.bravefen.client.ims.sms.bo.ThreadReadEvent;
import com.bravefen.client.ims.sms.repo.MessageTrackerRepo;

import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.hibernate.Session;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Needed for the unchecked casts of uniqueResult to Map.
 */
@SuppressWarnings("unchecked")
@Repository
@Transactional
public class MessageTrackerRepoImpl implements MessageTrackerRepo {

    @PersistenceContext(unitName = "entityManagerFactory")
    private EntityManager entityManager;

    @Autowired
    private ImsCommonRepo imsCommonRepo;

    /**
     * Only source, destination and text reach the procedure; the meditab id of the ImsChatSms is
     * not passed.
     */
    @Override
    public Map<String, Object> saveOutboundNewSmsToImsDb(ImsChatSms imsChatSms) {
        imsCommonRepo.authenticateSybase();
        Session session = entityManager.unwrap(Session.class);
        return (Map<String, Object>) session
                .createSQLQuery("CALL sp_ims_sms_save_outbound(:as_source, :as_destination, :as_message)")
                .setParameter("as_source", imsChatSms.getSource())
                .setParameter("as_destination", imsChatSms.getDestination())
                .setParameter("as_message", imsChatSms.getMessage())
                .setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).uniqueResult();
    }

    /**
     * The tracking id and received time are passed along; the time is typed TIMESTAMP so a null
     * date still binds.
     */
    @Override
    public Map<String, Object> saveInboundSms(MpsInboundSms inboundSms) {
        imsCommonRepo.authenticateSybase();
        Session session = entityManager.unwrap(Session.class);
        return (Map<String, Object>) session
                .createSQLQuery("CALL sp_ims_sms_save_inbound(:as_source, :as_destination, :as_message, :as_tracking_id,"
                        + " :adt_received)")
                .setParameter("as_source", inboundSms.getSource())
                .setParameter("as_destination", inboundSms.getDestination())
                .setParameter("as_message", inboundSms.getMessage())
                .setParameter("as_tracking_id", inboundSms.getTrackingId())
                .setParameter("adt_received", inboundSms.getCreatedDate(), StandardBasicTypes.TIMESTAMP)
                .setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).uniqueResult();
    }

    /**
     * The database clock sets status_datetime; the row count is dropped, so an unknown guid
     * changes nothing and raises nothing.
     */
    @Override
    public void updateSmsTracker(MpsOutboundStatus mpsOutboundStatus) {
        imsCommonRepo.authenticateSybase();
        Session session = entityManager.unwrap(Session.class);
        session.createSQLQuery("update sms_message_tracker set status = :status, status_datetime = getdate() where guid = :guid")
                .setParameter("status", mpsOutboundStatus.getStatus())
                .setParameter("guid", mpsOutboundStatus.getGuid()).executeUpdate();
    }

    /**
     * Returns null when no message has the guid, and throws if several rows match.
     */
    @Override
    public String getThreadGUID(String guid) {
        imsCommonRepo.authenticateSybase();
        Session session = entityManager.unwrap(Session.class);
        return (String) session.createSQLQuery("select thread_guid from sms_message_tracker where guid = :guid")
                .setParameter("guid", guid).uniqueResult();
    }

    /**
     * Sets is_read to the event's status, which may also mark a message unread; the result is 0
     * for an unknown guid.
     */
    @Override
    public int updateReadStatus(SmsEvent smsEvent) {
        imsCommonRepo.authenticateSybase();
        Session session = entityManager.unwrap(Session.class);
        return session.createSQLQuery("update sms_message_tracker set is_read = :status where guid = :guid")
                .setParameter("status", smsEvent.getStatus(), StandardBasicTypes.BOOLEAN)
                .setParameter("guid", smsEvent.getGuid()).executeUpdate();
    }

    /**
     * The is_read = 0 filter counts only newly marked rows, e.g. a thread of 5 messages with 2
     * unread returns 2.
     */
    @Override
    public int updateReadStatusOfThreadMessages(ThreadReadEvent threadReadEvent) {
        imsCommonRepo.authenticateSybase();
        Session session = entityManager.unwrap(Session.class);
        return session.createSQLQuery("update sms_message_tracker set is_read = 1 where thread_guid = :threadGuid and is_read = 0")
                .setParameter("threadGuid", threadReadEvent.getGuid()).executeUpdate();
    }
}
