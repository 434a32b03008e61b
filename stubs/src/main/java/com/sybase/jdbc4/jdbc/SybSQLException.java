package com.sybase.jdbc4.jdbc;

import java.sql.SQLException;

/**
 * Stand-in for jConnect's SQL exception: the practice-database stand-in throws it for every error of the database.
 */
public class SybSQLException extends SQLException {

    private static final long serialVersionUID = 1L;

    public SybSQLException(String reason, String sqlState, int vendorCode, Throwable cause) {
        super(reason, sqlState, vendorCode, cause);
    }
}
