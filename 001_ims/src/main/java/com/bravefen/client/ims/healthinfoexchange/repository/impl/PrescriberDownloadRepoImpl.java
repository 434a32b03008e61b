/*
 * Supports the prescriber directory download. It lists the SPIs of doctor offices not yet in
 * surescripts_prescriber_master_CI and the SPIs already there, writes an office's direct address
 * by SPI, and counts, reads and inserts zip codes across zip_master and zip_master_all. Reads run
 * straight on a Session unwrapped from the shared EntityManager; each of the two writes first
 * calls ImsCommonRepo.authenticateSybase.
 */
package com.bravefen.client.ims.healthinfoexchange.repository.impl;

import com.bravefen.client.ims.core.repository.ImsCommonRepo;
import com.bravefen.client.ims.healthinfoexchange.bo.ZipMaster;
import com.bravefen.client.ims.healthinfoexchange.bo.ZipMasterAll;
import com.bravefen.client.ims.healthinfoexchange.repository.PrescriberDownloadRepo;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.hibernate.Session;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public class PrescriberDownloadRepoImpl implements PrescriberDownloadRepo {

	@PersistenceContext(unitName = "entityManagerFactory")
	private EntityManager entityManager;

	@Autowired
	private ImsCommonRepo imsCommonRepo;

	@SuppressWarnings("unchecked")
	@Override
	public List<String> getDoctorOfficeMasters() {
		Session session = entityManager.unwrap(Session.class);
		// The IS NOT NULL in the subquery is needed: NOT IN against a list that holds a NULL is
		// never true, so a single prescriber row without an SPI would empty the whole result.
		return session.createSQLQuery(
				"SELECT DISTINCT spi FROM doctor_office_master WHERE spi <> '' AND spi NOT IN (SELECT spi FROM surescripts_prescriber_master_CI WHERE spi IS NOT NULL)")
				.list();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<String> getSpisFromPrescriberMasterCi() {
		Session session = entityManager.unwrap(Session.class);
		// Empty SPIs are skipped, and so are NULLs, since NULL <> '' is not true.
		return session.createSQLQuery("SELECT DISTINCT spi FROM surescripts_prescriber_master_CI WHERE spi <> ''").list();
	}

	@Override
	public void updateDoctorOfficeMaster(final String directAddress, final String spi) {
		imsCommonRepo.authenticateSybase();
		Session session = entityManager.unwrap(Session.class);
		// Every office row with this SPI gets the address. An unknown SPI updates nothing and
		// raises no error.
		session.createSQLQuery("UPDATE doctor_office_master SET direct_address=:directAddress WHERE spi=:spi")
				.setParameter("directAddress", directAddress).setParameter("spi", spi).executeUpdate();
	}

	@Override
	public void insert(final ZipMaster zipMaster) {
		imsCommonRepo.authenticateSybase();
		Session session = entityManager.unwrap(Session.class);
		// The created date is bound with an explicit TIMESTAMP type so that a null value still
		// binds with a known SQL type. The other values bind by their Java type.
		session.createSQLQuery(
				"INSERT INTO zip_master (srno, zipid, city, state, county, created_dt) VALUES (:srNo, :zipId, :city, :state, :county, :createdDt)")
				.setParameter("srNo", zipMaster.getSrNo()).setParameter("zipId", zipMaster.getZipId())
				.setParameter("city", zipMaster.getCity()).setParameter("state", zipMaster.getState())
				.setParameter("county", zipMaster.getCounty())
				.setParameter("createdDt", zipMaster.getCreatedDt(), StandardBasicTypes.TIMESTAMP).executeUpdate();
	}

	@Override
	public Integer getCountZipMaster(final String zip) {
		Session session = entityManager.unwrap(Session.class);
		// count(*) comes back as whatever Number type the driver gives, so the value is cast to
		// Number before intValue.
		return ((Number) session.createSQLQuery("SELECT count(*) FROM zip_master WHERE zipid=:zip")
				.setParameter("zip", zip).uniqueResult()).intValue();
	}

	@Override
	public Integer getCountZipMasterAll(final String zip) {
		Session session = entityManager.unwrap(Session.class);
		// Same count as getCountZipMaster, but against zip_master_all instead of zip_master.
		return ((Number) session.createSQLQuery("SELECT count(*) FROM zip_master_all WHERE zipid=:zip")
				.setParameter("zip", zip).uniqueResult()).intValue();
	}

	/**
	 * The first row of the zip code, or null.
	 */
	@Override
	public ZipMasterAll getZipMasterAll(final String zip) {
		Session session = entityManager.unwrap(Session.class);
		// Each alias matches a ZipMasterAll property for aliasToBean. TOP 1 keeps uniqueResult
		// from throwing when the zip code has several rows.
		return (ZipMasterAll) session.createSQLQuery(
				"SELECT TOP 1 zipid AS zipId, city AS city, state AS state, county AS county FROM zip_master_all WHERE zipid=:zip")
				.setParameter("zip", zip).setResultTransformer(Transformers.aliasToBean(ZipMasterAll.class))
				.uniqueResult();
	}
}
