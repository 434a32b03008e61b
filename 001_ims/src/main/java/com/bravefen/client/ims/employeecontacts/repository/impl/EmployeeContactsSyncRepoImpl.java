/*
 * Reads employee contact rows from IMS with one native SQL select over a database function and
 * maps each row onto EmployeeDetails by column alias. It calls the shared common repository's
 * Sybase authentication before the query, and the class-level transaction covers both steps.
 */
package com.bravefen.client.ims.employeecontacts.repository.impl;

import com.bravefen.client.ims.core.repository.ImsCommonRepo;
import com.bravefen.client.ims.employeecontacts.bo.EmployeeDetails;
import com.bravefen.client.ims.employeecontacts.repository.EmployeeContactsSyncRepo;
import com.bravefen.core.util.LF;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.hibernate.Session;
import org.hibernate.transform.Transformers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * The Class EmployeeContactsSyncRepoImpl is used to get employee contact
 * details from IMS.
 *
 */
@Repository
@Transactional
public class EmployeeContactsSyncRepoImpl implements EmployeeContactsSyncRepo {

	private static final Logger log = LoggerFactory.getLogger(EmployeeContactsSyncRepoImpl.class);

	@PersistenceContext
	private EntityManager em;

	@Autowired
	private ImsCommonRepo imsCommonRepo;

	/**
	 * Each alias must match an EmployeeDetails property name, because aliasToBean sets properties
	 * by alias. Unaliased columns such as sex or city rely on having the same name. The dob column
	 * is returned as text of at most 20 characters, not as a date.
	 */
	private static final String PR_ECS_GET_EMPLOYEE_INFO_FOR_MOS = "select  empid as empId,"
			+ "job_title as jobTitle," + "firstname as firstName, " + "lastname as lastName,"
			+ "convert(varchar(20), dob, 23) as dateOfBirth," + "sex," + "address," + "zipid as zipId," + "city,"
			+ "state," + "phone1 as phone," + "other_phone as otherPhone," + "cell," + "email," + "fax," + "status,"
			+ "created_date as createdDate" + " from sp_get_employee_info_for_mos()";

	@Override
	public List<EmployeeDetails> getEmployeesDetails() {
		log.trace(LF.format("Executing procedure to fetch employee contacts from IMS."));
		// This must come before the select so the query runs after authentication.
		imsCommonRepo.authenticateSybase();
		// Unwraps to a Hibernate Session because createSQLQuery and result transformers are not
		// part of the EntityManager API.
		final Session session = em.unwrap(Session.class);
		// The returned list is unchecked; a query with no rows gives an empty list.
		return session.createSQLQuery(PR_ECS_GET_EMPLOYEE_INFO_FOR_MOS)
				.setResultTransformer(Transformers.aliasToBean(EmployeeDetails.class)).list();
	}
}
