package com.bravefen.client.ims.drug.repository;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The drug database, which the tenants of the pool share.
 */
public interface DrugRepo {

	/**
	 * A connection to the drug database; the caller closes it.
	 */
	Connection getConnection() throws SQLException;
}
