/*
 * Runs native SQL against the tenant's sms_thread table and calls the procedure
 * sp_ims_sms_assign_thread. Every method first authenticates Sybase through ImsCommonRepo, then
 * unwraps the Hibernate Session from the shared EntityManager. Each public call runs in a Spring
 * transaction because of the class-level annotation. Single-row reads map columns to a Map keyed
 * by alias with ALIAS_TO_ENTITY_MAP; updates return the number of rows changed.
 */
package com.bravefen.client.ims.sms.repo.impl;

import com.bravefen.client.ims.core.repository.ImsCommonRepo;
import com.bravefen.client.ims.sms.bo.SmsEvent;
import com.bravefen.client.ims.sms.bo.ThreadAssignedEvent;
import com.bravefen.client.ims.sms.bo.ThreadReadEvent;
import com.bravefen.client.ims.sms.repo.MessageThreadRepo;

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
public class MessageThreadRepoImpl implements MessageThreadRepo {

    @PersistenceContext(unitName = "entityManagerFactory")
    private EntityManager entityManager;

    @Autowired
    private ImsCommonRepo imsCommonRepo;

    /**
     * uniqueResult gives null when no thread has the guid, and throws if more than one row
     * matches.
     */
    @Override
    public Map<String, Object> getDetailsByGuid(String threadGuid) {
        imsCommonRepo.authenticateSybase();
        Session session = entityManager.unwrap(Session.class);
        return (Map<String, Object>) session.createSQLQuery("select thread_guid, ims_number, patient_number, is_completed,"
                + " is_archived, is_pinned, is_read, assigned_to, assigned_datetime, created_datetime, last_message_datetime"
                + " from sms_thread where thread_guid = :threadGuid").setParameter("threadGuid", threadGuid)
                .setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).uniqueResult();
    }

    /**
     * The status is bound with an explicit BOOLEAN type so a null status still has a SQL type; the
     * result is 0 when no thread has the guid.
     */
    @Override
    public int updateFlags(SmsEvent smsEvent, String column) {
        imsCommonRepo.authenticateSybase();
        Session session = entityManager.unwrap(Session.class);
        // The column is one of the thread's flag columns, named by the service, never by the client.
        return session.createSQLQuery("update sms_thread set " + column + " = :status where thread_guid = :threadGuid")
                .setParameter("status", smsEvent.getStatus(), StandardBasicTypes.BOOLEAN)
                .setParameter("threadGuid", smsEvent.getGuid()).executeUpdate();
    }

    /**
     * The procedure's single result row becomes the returned map, with the keys the interface
     * lists; the ids are typed INTEGER so nulls bind.
     */
    @Override
    public Map<String, Object> updateThreadAssigned(ThreadAssignedEvent threadAssignedEvent) {
        imsCommonRepo.authenticateSybase();
        Session session = entityManager.unwrap(Session.class);
        return (Map<String, Object>) session
                .createSQLQuery("CALL sp_ims_sms_assign_thread(:as_thread_guid, :ai_assign_to, :ai_assign_by)")
                .setParameter("as_thread_guid", threadAssignedEvent.getThreadGuid())
                .setParameter("ai_assign_to", threadAssignedEvent.getAssignedTo(), StandardBasicTypes.INTEGER)
                .setParameter("ai_assign_by", threadAssignedEvent.getAssignedBy(), StandardBasicTypes.INTEGER)
                .setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).uniqueResult();
    }

    /**
     * Only sets is_read to 1; the event's option is not read here, so marking the thread's
     * messages is left to the tracker repo.
     */
    @Override
    public int updateReadStatusOfThread(ThreadReadEvent threadReadEvent) {
        imsCommonRepo.authenticateSybase();
        Session session = entityManager.unwrap(Session.class);
        return session.createSQLQuery("update sms_thread set is_read = 1 where thread_guid = :threadGuid")
                .setParameter("threadGuid", threadReadEvent.getGuid()).executeUpdate();
    }
}
