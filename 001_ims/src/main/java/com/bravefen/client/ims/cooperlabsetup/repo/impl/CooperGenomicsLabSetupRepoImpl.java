/*
 * Implements the repository by calling database stored procedures through the Hibernate Session
 * unwrapped from the JPA EntityManager. Every method first calls
 * imsCommonRepo.authenticateSybase(), then runs one native CALL with named parameters. Read
 * methods map result columns onto bean properties with aliasToBean, returning one bean via
 * uniqueResult or a list; write methods run executeUpdate. The class-level @Transactional wraps
 * each public method in a Spring transaction.
 */
package com.bravefen.client.ims.cooperlabsetup.repo.impl;

import com.bravefen.client.ims.cooperlabsetup.bo.biopsy.ImsBiopsyEmbryoInformation;
import com.bravefen.client.ims.cooperlabsetup.bo.biopsy.ImsBiopsyOrderDocument;
import com.bravefen.client.ims.cooperlabsetup.bo.biopsy.ImsBiopsyPatientInformation;
import com.bravefen.client.ims.cooperlabsetup.bo.trf.IMSTrfInformation;
import com.bravefen.client.ims.cooperlabsetup.repo.CooperGenomicsLabSetupRepo;
import com.bravefen.client.ims.core.repository.ImsCommonRepo;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.transform.Transformers;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public class CooperGenomicsLabSetupRepoImpl implements CooperGenomicsLabSetupRepo {

  @PersistenceContext(unitName = "entityManagerFactory")
  private EntityManager entityManager;

  @Autowired
  private ImsCommonRepo imsCommonRepo;

  @Override
  public IMSTrfInformation getTRFInfromationFromCycleID(String cycleID) {
    // Called ahead of the query in each method of this class; a new method following the same
    // pattern keeps that order.
    imsCommonRepo.authenticateSybase();
    // unwrap exposes the Hibernate Session so the native SQL can use result transformers; it works
    // within the transaction opened for this method.
    Session session = entityManager.unwrap(Session.class);
    // Throws NumberFormatException for null, empty or non-numeric input before any SQL runs; "42"
    // becomes 42.
    int cycleIdNumber = Integer.parseInt(cycleID);
    Query query = session.createSQLQuery("CALL sp_get_biopsy_order_data(:ae_cycle_id, :as_trf_id)")
        .setParameter("ae_cycle_id", cycleIdNumber).setParameter("as_trf_id", "");
    // aliasToBean sets IMSTrfInformation properties from the column aliases, so each returned
    // column name must match a property with a setter, otherwise Hibernate throws.
    query.setResultTransformer(Transformers.aliasToBean(IMSTrfInformation.class));
    // uniqueResult returns null when no row comes back and throws NonUniqueResultException when
    // more than one does.
    return (IMSTrfInformation) query.uniqueResult();
  }

  @Override
  public IMSTrfInformation getTRFInfromationFromTRFID(String transactionID) {
    imsCommonRepo.authenticateSybase();
    Session session = entityManager.unwrap(Session.class);
    Query query = session.createSQLQuery("CALL sp_get_biopsy_order_data(:ae_cycle_id, :as_trf_id)")
        .setParameter("ae_cycle_id", "").setParameter("as_trf_id", transactionID);
    query.setResultTransformer(Transformers.aliasToBean(IMSTrfInformation.class));
    return (IMSTrfInformation) query.uniqueResult();
  }

  @Override
  public void updateRequestStatus(String cycleID, String transactionID, int status, String note) {
    imsCommonRepo.authenticateSybase();
    Session session = entityManager.unwrap(Session.class);
    // executeUpdate runs the procedure inside the method's transaction; the change commits when
    // the method returns without an exception.
    session.createSQLQuery("call of_update_trf_status(:ae_cycle_id,:ae_as_trf_id,:ai_trf_status,:as_note)")
        .setParameter("ae_cycle_id", cycleID).setParameter("ae_as_trf_id", transactionID)
        .setParameter("ai_trf_status", status).setParameter("as_note", note).executeUpdate();
  }

  @Override
  public ImsBiopsyPatientInformation getPatientBiopsyInformation(String transactionID) {
    imsCommonRepo.authenticateSybase();
    Session session = entityManager.unwrap(Session.class);
    Query query = session.createSQLQuery("CALL sp_get_biopsy_sheet_data(:as_trf_id)").setParameter("as_trf_id",
        transactionID);
    query.setResultTransformer(Transformers.aliasToBean(ImsBiopsyPatientInformation.class));
    return (ImsBiopsyPatientInformation) query.uniqueResult();
  }

  @Override
  public List<ImsBiopsyEmbryoInformation> getPatientBiopsyEmbryoInformation(String transactionID) {
    imsCommonRepo.authenticateSybase();
    Session session = entityManager.unwrap(Session.class);
    // Each result row becomes one ImsBiopsyEmbryoInformation; an empty result gives an empty list,
    // and the raw list is returned unchecked as the typed list.
    return session.createSQLQuery("CALL sp_get_biopsy_embryo_information(:as_trf_id)")
        .setParameter("as_trf_id", transactionID)
        .setResultTransformer(Transformers.aliasToBean(ImsBiopsyEmbryoInformation.class)).list();
  }

  @Override
  public List<ImsBiopsyOrderDocument> getBiopsyOrderDocumentPathDetails(String biopsyOrderId) {
    imsCommonRepo.authenticateSybase();
    Session session = entityManager.unwrap(Session.class);
    return session.createSQLQuery("CALL sp_biopsy_order_documents (:ae_biopsy_order_id)")
        .setParameter("ae_biopsy_order_id", biopsyOrderId)
        .setResultTransformer(Transformers.aliasToBean(ImsBiopsyOrderDocument.class)).list();
  }

  @Override
  public void validateTRFId(String transactionID, String path) {
    imsCommonRepo.authenticateSybase();
    Session session = entityManager.unwrap(Session.class);
    // Returns nothing and reports no outcome; any failure surfaces only as an exception from
    // executeUpdate.
    session.createSQLQuery("call of_add_biopsy_result(:as_trf_id,:as_path)").setParameter("as_trf_id", transactionID)
        .setParameter("as_path", path).executeUpdate();
  }

  @Override
  public void updateSendDocumentStatus(String biopsyOrderId) {
    imsCommonRepo.authenticateSybase();
    Session session = entityManager.unwrap(Session.class);
    // The order id is bound under the parameter name ae_cycle_id used in the CALL text, so the
    // name here and in the SQL string must change together.
    session.createSQLQuery("call of_update_biopsy_document_status(:ae_cycle_id)").setParameter("ae_cycle_id",
        biopsyOrderId).executeUpdate();
  }

}
