/*
 * Maintains the prescriber directory table surescripts_prescriber_master_CI: rows are inserted or
 * overwritten by SPI, and counted or looked up by direct address. insert and updateByDoctorSpi
 * share setFields, which binds the same fifteen named parameters onto either statement, so both
 * SQL strings must keep exactly those names. Writes call ImsCommonRepo.authenticateSybase first;
 * reads go straight to a Session unwrapped from the shared EntityManager.
 */
package com.bravefen.client.ims.healthinfoexchange.repository.impl;

import com.bravefen.client.ims.core.repository.ImsCommonRepo;
import com.bravefen.client.ims.healthinfoexchange.bo.SurescriptsPrescriberMasterCI;
import com.bravefen.client.ims.healthinfoexchange.repository.SurescriptsPrescriberMasterCiRepo;

import java.math.BigDecimal;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.hibernate.Session;
import org.hibernate.query.NativeQuery;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public class SurescriptsPrescriberMasterCiRepoImpl implements SurescriptsPrescriberMasterCiRepo {

	@PersistenceContext(unitName = "entityManagerFactory")
	private EntityManager entityManager;

	@Autowired
	private ImsCommonRepo imsCommonRepo;

	@Override
	public void updateByDoctorSpi(final SurescriptsPrescriberMasterCI prescriberMasterCI) {
		imsCommonRepo.authenticateSybase();
		Session session = entityManager.unwrap(Session.class);
		// Every listed column is overwritten, so a null field on the object clears the stored
		// value. An SPI with no row updates nothing, and no row is inserted in its place.
		setFields(session.createSQLQuery(
				"UPDATE surescripts_prescriber_master_CI SET dea=:dea, first_name=:firstName, last_name=:lastName, address_line1=:addressLine1, city=:city, state=:state, zip=:zip, direct_address=:directAddress, active=:active, active_end_time=:activeEndTime, fax_area_code=:faxAreaCode, fax_number=:faxNumber, phone_area_code=:phoneAreaCode, phone_number=:phoneNumber WHERE spi=:spi"),
				prescriberMasterCI).executeUpdate();
	}

	@Override
	public void insert(final SurescriptsPrescriberMasterCI prescriberMasterCI) {
		imsCommonRepo.authenticateSybase();
		Session session = entityManager.unwrap(Session.class);
		// Every parameter that setFields binds must appear in this SQL. A name set there but
		// missing here makes Hibernate throw for the unknown parameter.
		setFields(session.createSQLQuery(
				"INSERT INTO surescripts_prescriber_master_CI (spi, dea, first_name, last_name, address_line1, city, state, zip, direct_address, active, active_end_time, fax_area_code, fax_number, phone_area_code, phone_number) VALUES (:spi, :dea, :firstName, :lastName, :addressLine1, :city, :state, :zip, :directAddress, :active, :activeEndTime, :faxAreaCode, :faxNumber, :phoneAreaCode, :phoneNumber)"),
				prescriberMasterCI).executeUpdate();
	}

	@Override
	public Integer getCountByDirectAddress(final String directAddress) {
		Session session = entityManager.unwrap(Session.class);
		// count(*) is read through Number because its Java type depends on the driver.
		return ((Number) session
				.createSQLQuery("SELECT count(*) FROM surescripts_prescriber_master_CI WHERE direct_address=:directAddress")
				.setParameter("directAddress", directAddress).uniqueResult()).intValue();
	}

	@Override
	public BigDecimal getMtTranId(final String directAddress) {
		Session session = entityManager.unwrap(Session.class);
		// ORDER BY with TOP 1 returns the lowest id when the address has several rows: ids 12 and
		// 40 give 12.
		return (BigDecimal) session.createSQLQuery(
				"SELECT TOP 1 mt_tran_id FROM surescripts_prescriber_master_CI WHERE direct_address=:directAddress ORDER BY mt_tran_id")
				.setParameter("directAddress", directAddress).uniqueResult();
	}

	@SuppressWarnings("rawtypes")
	private static NativeQuery setFields(final NativeQuery query, final SurescriptsPrescriberMasterCI prescriber) {
		return query.setParameter("spi", prescriber.getSpi()).setParameter("dea", prescriber.getDea())
				.setParameter("firstName", prescriber.getFirst_name()).setParameter("lastName", prescriber.getLast_name())
				.setParameter("addressLine1", prescriber.getAddress_line1()).setParameter("city", prescriber.getCity())
				.setParameter("state", prescriber.getState()).setParameter("zip", prescriber.getZip())
				.setParameter("directAddress", prescriber.getDirect_address())
				.setParameter("active", prescriber.getActive())
				.setParameter("activeEndTime", prescriber.getActive_end_time(), StandardBasicTypes.TIMESTAMP)
				.setParameter("faxAreaCode", prescriber.getFax_area_code())
				.setParameter("faxNumber", prescriber.getFax_number())
				.setParameter("phoneAreaCode", prescriber.getPhone_area_code())
				.setParameter("phoneNumber", prescriber.getPhone_number());
	}
}
