/*
 * Implements ImsCommonRepo with native SQL run through the Hibernate Session unwrapped from the
 * injected EntityManager. Every system parameter query filters on user_cd 'system', and the reads
 * map columns onto same-named ImsSystemParameter properties. The two update methods,
 * checkTableExist and getMaxTranId first call authenticateSybase to set a temporary connection
 * option. They then run their own statement, and the class-level transaction keeps both on one
 * session.
 */
package com.bravefen.client.ims.core.repository.impl;

import com.bravefen.client.ims.core.repository.ImsCommonRepo;
import com.bravefen.client.ims.core.resultset.ImsSystemParameter;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.hibernate.Session;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@SuppressWarnings("unchecked")
@Transactional
@Repository
public class ImsCommonRepoImpl implements ImsCommonRepo {

	@PersistenceContext(unitName = "entityManagerFactory")
	private EntityManager entityManager;

	@Override
	public List<ImsSystemParameter> getSystemParameters(final String parameterIds) {
		Session session = entityManager.unwrap(Session.class);
		// The comma-separated string is split into a bound list, so each id goes in as a parameter
		// rather than as SQL text. For "'A', 'B''C'" the list is [A, B'C]. A null argument throws
		// NullPointerException at split, and an empty string yields a single empty id.
		List<String> parameterIdList = Arrays.stream(parameterIds.split(","))
				.map(ImsCommonRepoImpl::toParameterIdValue).collect(Collectors.toList());
		return session.createSQLQuery("select parameter_id , parameter_desc, char_value, numeric_value, "
				+ "bit_value, date_value " + "from system_parameters where parameter_id in (:parameterIds"
				+ ") and user_cd=:userCd").setParameterList("parameterIds", parameterIdList)
				.setParameter("userCd", "system")
				.setResultTransformer(Transformers.aliasToBean(ImsSystemParameter.class)).list();
	}

	/**
	 * Trims the value, and only when it is wrapped in single quotes and at least two characters
	 * long does it drop the outer quotes and turn each doubled quote into one. A lone quote or
	 * unquoted text comes back trimmed.
	 */
	private static String toParameterIdValue(final String value) {
		String trimmed = value.trim();
		if (trimmed.length() >= 2 && trimmed.startsWith("'") && trimmed.endsWith("'")) {
			return trimmed.substring(1, trimmed.length() - 1).replace("''", "'");
		}
		return trimmed;
	}

	@Override
	public BigDecimal getMaxTranId(final String tableName) {
		authenticateSybase();
		Session session = entityManager.unwrap(Session.class);
		return (BigDecimal) session.createSQLQuery("Select of_getmax_tranid(:tableName)").setParameter("tableName",
				tableName).uniqueResult();
	}

	@Override
	public void authenticateSybase() {
		Session session = entityManager.unwrap(Session.class);
		// Run with executeUpdate because SET returns no rows. The option is TEMPORARY, so it holds
		// only for the current connection.
		session.createSQLQuery(
				"SET TEMPORARY OPTION CONNECTION_AUTHENTICATION='Company=Example Health Corp;Application=IMS;Signature=SIGNATURE_PLACEHOLDER'")
				.executeUpdate();
	}

	@Override
	public Date getCurrentServerTime() {
		Session session = entityManager.unwrap(Session.class);
		return (Date) session.createSQLQuery("select f_geteserverdatetime() from dummy").uniqueResult();
	}

	@Override
	public Date getCurrentServerDate() {
		Session session = entityManager.unwrap(Session.class);
		return (Date) session.createSQLQuery("select f_geteserverdate()").uniqueResult();
	}

	@Override
	public String getDbProperty(String propertyName) {
		Session session = entityManager.unwrap(Session.class);
		return (String) session.createSQLQuery("SELECT PROPERTY(:propertyName) FROM DUMMY")
				.setParameter("propertyName", propertyName).uniqueResult();
	}

	@Override
	public void updateSystemParameter(final ImsSystemParameter imsSystemParameter) {
		authenticateSybase();
		Session session = entityManager.unwrap(Session.class);

		// Overwrites all four value columns from the bean, so a field left null in
		// imsSystemParameter clears its column. The date is bound with an explicit DATE type so
		// that a null date still binds with a known type.
		session.createSQLQuery(
				"Update system_parameters set char_value=:charValue, numeric_value=:numericValue, bit_value=:bitValue, date_value=:dateValue where "
						+ "parameter_id=:parameterId and user_cd=:userCd")
				.setParameter("charValue", imsSystemParameter.getChar_value()).setParameter("numericValue",
						imsSystemParameter.getNumeric_value())
				.setParameter("parameterId", imsSystemParameter.getParameter_id())
				.setParameter("bitValue", imsSystemParameter.getBit_value()).setParameter("dateValue",
						imsSystemParameter.getDate_value(), StandardBasicTypes.DATE)
				.setParameter("userCd", "system").executeUpdate();
	}

	@Override
	public boolean checkTableExist(String tableName) {
		authenticateSybase();
		Session session = entityManager.unwrap(Session.class);
		// The table counts as existing when a sys.systable row has exactly this name. More than
		// one matching row makes uniqueResult throw instead of returning.
		return (session.createSQLQuery("SELECT  table_id, table_name from sys.systable where table_name=:tableName")
				.setParameter("tableName", tableName)).uniqueResult() != null;
	}

	@Override
	public void updateSystemParameterCharValue(String character_value, String parameterId) {
		authenticateSybase();
		Session session = entityManager.unwrap(Session.class);
		// Unlike getSystemParameter, this method passes the id through toParameterIdValue, so a
		// quoted id such as 'X' matches the row X.
		session.createSQLQuery("Update system_parameters set char_value=:charValue where parameter_id=:parameterId"
				+ " and user_cd=:userCd").setParameter("charValue", character_value)
				.setParameter("parameterId", toParameterIdValue(parameterId)).setParameter("userCd", "system")
				.executeUpdate();
	}

	@Override
	public ImsSystemParameter getSystemParameter(final String parameterId) {
		Session session = entityManager.unwrap(Session.class);
		// Returns the first matching row. When no row matches, get(0) throws
		// IndexOutOfBoundsException rather than returning null.
		return (ImsSystemParameter) session.createSQLQuery("select parameter_id , parameter_desc, char_value, numeric_value, "
				+ "bit_value, date_value " + "from system_parameters where parameter_id=:parameterId"
				+ " and user_cd=:userCd")
				.setParameter("parameterId", parameterId)
				.setParameter("userCd", "system")
				.setResultTransformer(Transformers.aliasToBean(ImsSystemParameter.class))
				.getResultList().get(0);
	}
}
