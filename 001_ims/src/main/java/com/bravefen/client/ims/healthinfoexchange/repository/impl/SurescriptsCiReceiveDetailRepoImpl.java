/*
 * Inserts one attachment row of a received clinical message and links it to that message through
 * receive_tran_id. The insert first calls ImsCommonRepo.authenticateSybase, then runs native SQL
 * on a Session unwrapped from the shared EntityManager.
 */
package com.bravefen.client.ims.healthinfoexchange.repository.impl;

import com.bravefen.client.ims.core.repository.ImsCommonRepo;
import com.bravefen.client.ims.healthinfoexchange.bo.SurescriptsCiReceiveDetail;
import com.bravefen.client.ims.healthinfoexchange.repository.SurescriptsCiReceiveDetailRepo;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public class SurescriptsCiReceiveDetailRepoImpl implements SurescriptsCiReceiveDetailRepo {

	@PersistenceContext(unitName = "entityManagerFactory")
	private EntityManager entityManager;

	@Autowired
	private ImsCommonRepo imsCommonRepo;

	@Override
	public void insert(final SurescriptsCiReceiveDetail detail) {
		imsCommonRepo.authenticateSybase();
		Session session = entityManager.unwrap(Session.class);
		// receive_tran_id must hold the tran_id of a surescripts_CI_receive_master row. The
		// parameters carry no explicit types, so a null value binds without a known SQL type.
		session.createSQLQuery(
				"INSERT INTO surescripts_CI_receive_detail (receive_tran_id, file_name, file_type, file_size, file_path) VALUES (:receiveTranId, :fileName, :fileType, :fileSize, :filePath)")
				.setParameter("receiveTranId", detail.getReceiveTranId()).setParameter("fileName", detail.getFileName())
				.setParameter("fileType", detail.getFileType()).setParameter("fileSize", detail.getFileSize())
				.setParameter("filePath", detail.getFilePath()).executeUpdate();
	}
}
