/*
 * Reads and updates IMS data for the predictive appointment service through native SQL on the
 * Hibernate session behind the EntityManager. It fetches appointment rows, reads dates and an
 * enabled bit from system parameters, obtains an auth token, and writes probabilities and run
 * dates back. Every method that opens its own query calls authenticateSybase first, except
 * fetchBaseUrlFromSecureApiServer, which here runs only inside fetchToken.
 */
package com.bravefen.client.ims.predictiveAnalysis.repo.impl;

import com.bravefen.bo.predictiveanalysis.PatientAppointmentData;
import com.bravefen.client.ims.config.datasource.TenantContext;
import com.bravefen.client.ims.core.repository.ImsCommonRepo;
import com.bravefen.client.ims.maintenance.repository.DatabaseInfoRepo;
import com.bravefen.client.ims.predictiveAnalysis.bo.AppointmentsData;
import com.bravefen.client.ims.predictiveAnalysis.repo.PredictiveAnalysisRepo;
import com.bravefen.core.util.LF;
import com.sybase.jdbc4.jdbc.SybSQLException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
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

@Repository
@Transactional
public class PredictiveAnalysisRepoImpl implements PredictiveAnalysisRepo {

	private static final Logger log = LoggerFactory.getLogger(PredictiveAnalysisRepoImpl.class);
	
	@PersistenceContext(unitName = "entityManagerFactory")
	private EntityManager entityManager;
	
	@Autowired
	private ImsCommonRepo imsCommonRepo;
	
	@Autowired
	private DatabaseInfoRepo databaseInfoRepo;

	/**
	 * Calls the stored procedure with value bound as a parameter and maps result columns onto
	 * AppointmentsData properties by alias; any exception is logged with the tenant id and yields
	 * an empty list.
	 */
	@Override
	public List<AppointmentsData> fetchAppointmentsData(int value) {
		
		try {
			
			log.trace("Fetching Appointments Data from the IMS.");
			imsCommonRepo.authenticateSybase();
			Session session = entityManager.unwrap(Session.class);
			// This string is built only for the log line; the executed statement binds value as a
			// parameter.
			String query = "CALL sp_get_schedule_detail_for_AI_Updated(" + value + ")";
			log.info(query);
			return session.createSQLQuery(
					"CALL sp_get_schedule_detail_for_AI_Updated (:value)")
					.setParameter("value", value).setResultTransformer(Transformers.aliasToBean(AppointmentsData.class))
					.list();
		} catch (Exception e) {
			log.error(LF.format("Unable to fetch the Future Appointments Data from database. Error: " + e.getMessage(), TenantContext.getTenantId()));
			
			return Collections.emptyList();
		}
	}

	@Override
	public Date fetchLastPredictionDate() {
		log.info("Fetching Last Appointments Data refresh date from the IMS.");
		imsCommonRepo.authenticateSybase();
		
		try {
			// Returns the date held in system parameter O41; a Sybase or parse error gives null.
			Date lastFutureDataRefreshDate = databaseInfoRepo.findDateValueFromSystemParameters("O41");
			System.out.println(lastFutureDataRefreshDate);
			return lastFutureDataRefreshDate;
		} catch (SybSQLException | ParseException e) {
			log.error(LF.format("Unable to fetch the last prediction date from database due to {} ", 
					TenantContext.getTenantId()), e);
			return null;
		}
	}

	
	@Override
	public boolean verifyServiceEnabled() {
		log.info("Verifying the service is enable or not.");
		imsCommonRepo.authenticateSybase();
		Session session = entityManager.unwrap(Session.class);

		// The function result comes back as a Byte; 1 means enabled and any other value gives
		// false.
		String sql = "select fn_get_parameter_bit_value('O39')";
		Byte value = (Byte) session.createSQLQuery(sql).uniqueResult();
		if(value == 1) 
			return true;
		return false;
	}
 
	@Override
	public Date fetchLastTrainingDate() {
		log.info("Fetching Last Training Data send date from the IMS.");
		imsCommonRepo.authenticateSybase();
		
		try {
			return databaseInfoRepo.findDateValueFromSystemParameters("O40");
		} catch (SybSQLException | ParseException e) {
			log.error(LF.format("Unable to fetch the last training date from database due to {}", 
					TenantContext.getTenantId()), e);
			return null;
		}
	}
	
	public String fetchBaseUrlFromSecureApiServer() {
		log.info("Fetching the base url from the secur api server for the tran id 8.");
		
		Session session = entityManager.unwrap(Session.class);
		// Returns base_url of the row with tran_id 8, or null when there is none; uniqueResult
		// throws if several rows match.
		String sql = "select base_url from secure_api_servers where tran_id = 8";
		return (String) session.createSQLQuery(sql).uniqueResult();
		
	}

	@Override
	public String fetchToken() {
		log.info("Fetching auth token from the IMS.");
		imsCommonRepo.authenticateSybase();
		
		 Session session = entityManager.unwrap(Session.class);
		 // The base URL is read in the same session after authentication and becomes the token
		 // function's second argument.
		 String sql = "select of_generate_secure_auth_token('medpharm-noshow', :baseUrl)";
	     return (String)session.createSQLQuery(sql).setParameter("baseUrl", fetchBaseUrlFromSecureApiServer()).uniqueResult();
	}

	@Override
	public void updateAppointmentsData(PatientAppointmentData patientAppointmentData) {
		
		log.info("Executing the update query on schedule_detail table for Appointnments Data");
		imsCommonRepo.authenticateSybase();
		Session session = entityManager.unwrap(Session.class);
		// Writes probability and factors and clears the refresh flag only when the stored
		// probability differs; isNull counts a missing value as 0, so a new probability of 0
		// against a null column changes no row.
		String sql = "Update schedule_detail SET noshow_probability=:probability, "
				+ "noshow_factors=:factors, ib_noshow_refresh_required=:flag "
				+ "where tran_id=:scheduleId and isNull(noshow_probability,0)!=:probability";
		session.createSQLQuery(sql)
		.setParameter("probability", patientAppointmentData.getNoshow_probability())
		.setParameter("factors", patientAppointmentData.getNoshow_factors())
		.setParameter("flag", 0)
		.setParameter("scheduleId", patientAppointmentData.getScheduleId())
		.executeUpdate();
	}

	@Override
	public void updateLastDate(Date lastExecutionDate, String parameterId, String note) {
		
		log.info("Executing the update query on system_parameters table for updating Date for parameter id : {}.", parameterId);
		imsCommonRepo.authenticateSybase();
		
		// Formatting and then parsing back with yyyy-MM-dd drops the time of day, so the stored
		// value is midnight of that date in the JVM's default time zone.
		String executionDate = new SimpleDateFormat("yyyy-MM-dd").format(lastExecutionDate);
		
		Session session = entityManager.unwrap(Session.class);
		
		// Only the row with user_cd 'system' and the given parameter id is updated; if no such row
		// exists, nothing changes and no error is raised.
		String sql = "Update system_parameters SET date_value=:executionDate, note=:note "
				+ "where user_cd=:user_cd and parameter_id=:parameter_id";
		try {
			session.createSQLQuery(sql)
					.setParameter("executionDate", 
							new SimpleDateFormat("yyyy-MM-dd").parse(executionDate))
					.setParameter("note", note)
					.setParameter("parameter_id", parameterId)
					.setParameter("user_cd", "system")
					.executeUpdate();
		} catch (ParseException e) {
			// A parse failure is only logged, so the date and note stay as they were.
			log.error("Unable to parse the date due to : " + e );
		}
	}

}
