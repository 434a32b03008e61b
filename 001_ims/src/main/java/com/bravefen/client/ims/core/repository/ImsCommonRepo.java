/*
 * Declares the data access for system parameter rows and for values the database computes: server
 * date and time, a database property, whether a table exists and a maximum transaction id.
 */
package com.bravefen.client.ims.core.repository;

import com.bravefen.client.ims.core.resultset.ImsSystemParameter;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public interface ImsCommonRepo {
	/**
	 * The implementation expects parameterIds as one comma-separated string and splits it itself.
	 */
	List<ImsSystemParameter> getSystemParameters(String parameterIds);

	ImsSystemParameter getSystemParameter(String parameterId);

	void updateSystemParameter(final ImsSystemParameter imsSystemParameter);

	void updateSystemParameterCharValue(String charValue, String parameterId);

	BigDecimal getMaxTranId(String tableName);

	void authenticateSybase();

	Date getCurrentServerTime();

	boolean checkTableExist(String tableName);

	String getDbProperty(String propertyName);

	Date getCurrentServerDate();
}
