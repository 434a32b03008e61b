/*
 * Passes the four paths of a Noah message to the stored procedure sp_noah_data_tracking as named
 * parameters. It authenticates the Sybase connection first and then runs a native query on the
 * Hibernate session behind the shared EntityManager.
 */
package com.bravefen.client.ims.noah.repository.impl;

import com.bravefen.client.ims.core.repository.ImsCommonRepo;
import com.bravefen.client.ims.noah.repository.NoahDataTrackingRepo;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public class NoahDataTrackingRepoImpl implements NoahDataTrackingRepo {

    @PersistenceContext(unitName = "entityManagerFactory")
    private EntityManager entityManager;

    @Autowired
    private ImsCommonRepo imsCommonRepo;

    @Override
    public void callNoahProcedure(String xmlPath, String imagePath, String backupPath, String errorPath) {
        // Authentication runs on every call, before the procedure, inside the same class-level
        // transaction.
        imsCommonRepo.authenticateSybase();
        Session session = entityManager.unwrap(Session.class);
        // The procedure's outcome is not read; executeUpdate's count is discarded.
        session.createSQLQuery("call sp_noah_data_tracking(:as_xml_path, :as_image_path, :as_backup_path, :as_error_path)")
                .setParameter("as_xml_path", xmlPath).setParameter("as_image_path", imagePath)
                .setParameter("as_backup_path", backupPath).setParameter("as_error_path", errorPath).executeUpdate();
    }
}
