/*
 * Each method runs the same three steps inside the class-wide transaction. It calls
 * ImsCommonRepo.authenticateSybase(), unwraps the JPA EntityManager to a Hibernate Session, then
 * issues one CALL of a stored procedure as a native SQL query. The two reads map the rows to
 * EngagedMdPatientData; the update only executes.
 */
package com.bravefen.client.ims.engagedmd.repository.impl;

import com.bravefen.client.ims.core.repository.ImsCommonRepo;
import com.bravefen.client.ims.engagedmd.bo.EngagedMdPatientData;
import com.bravefen.client.ims.engagedmd.repository.EngagedMdRepo;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.hibernate.Session;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StringType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * The EngagedMD procedures of the tenant's database. aliasToBean fills EngagedMdPatientData by the column aliases
 * that the procedures return.
 */
@Repository
@Transactional
public class EngagedMdRepoImpl implements EngagedMdRepo {

	/**
	 * Injected from the persistence unit named entityManagerFactory; Spring supplies a shared
	 * proxy that binds to the current transaction.
	 */
	@PersistenceContext(unitName = "entityManagerFactory")
	private EntityManager entityManager;

	@Autowired
	private ImsCommonRepo imsCommonRepo;

	@SuppressWarnings("unchecked")
	@Override
	public List<EngagedMdPatientData> loadPatientData() {
		// Comes before the query in every method here; keep that order when adding a procedure
		// call.
		imsCommonRepo.authenticateSybase();
		// createSQLQuery and result transformers are Hibernate APIs, hence the unwrap from JPA.
		Session session = entityManager.unwrap(Session.class);
		// A procedure that returns no rows gives an empty list.
		return session.createSQLQuery("CALL sp_get_engagedmd_patient_data()")
				.setResultTransformer(Transformers.aliasToBean(EngagedMdPatientData.class)).list();
	}

	@Override
	public EngagedMdPatientData getPatientDetails(Integer tranId) {
		imsCommonRepo.authenticateSybase();
		Session session = entityManager.unwrap(Session.class);
		// uniqueResult yields null when no row comes back and throws when the procedure returns
		// more than one.
		return (EngagedMdPatientData) session.createSQLQuery("CALL sp_get_engagedmd_patient_details(:ae_tran_id)")
				.setParameter("ae_tran_id", tranId)
				.setResultTransformer(Transformers.aliasToBean(EngagedMdPatientData.class)).uniqueResult();
	}

	@Override
	public void updatePatientDataPostRequestStatus(Integer tranId, int status, String note) {
		imsCommonRepo.authenticateSybase();
		Session session = entityManager.unwrap(Session.class);
		// The note is typed, so that a null note is bound as a null string.
		session.createSQLQuery("CALL sp_update_engagedmd_patient_post_status(:ae_tran_id, :ai_status, :as_note)")
				.setParameter("ae_tran_id", tranId).setParameter("ai_status", status)
				.setParameter("as_note", note, StringType.INSTANCE).executeUpdate();
	}
}
