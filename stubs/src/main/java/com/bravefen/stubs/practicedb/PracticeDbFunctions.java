package com.bravefen.stubs.practicedb;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;

/**
 * The functions of the practice databases that the program calls, as H2 Java aliases of the practice-database
 * stand-in (see db/practice.sql).
 */
public final class PracticeDbFunctions {

    private PracticeDbFunctions() {
    }

    /** of_getmax_tranid(table): the next transaction id of a table, kept in tran_id_master. */
    public static BigDecimal getMaxTranId(Connection connection, String tableName) throws SQLException {
        update(connection, "merge into tran_id_master t using (select cast(? as varchar(128)) as table_name) s"
                + " on t.table_name = s.table_name when matched then update set max_tran_id = max_tran_id + 1"
                + " when not matched then insert (table_name, max_tran_id) values (s.table_name, 1)", tableName);
        try (PreparedStatement select =
                connection.prepareStatement("select max_tran_id from tran_id_master where table_name = ?")) {
            select.setString(1, tableName);
            try (ResultSet rs = select.executeQuery()) {
                rs.next();
                return rs.getBigDecimal(1);
            }
        }
    }

    /** Runs an insert, update or merge with the values in order; the count of the rows that it changed. */
    static int update(Connection connection, String sql, Object... values) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            return statement.executeUpdate();
        }
    }

    /** f_geteserverdatetime(): the server's date and time. */
    public static Timestamp serverDateTime() {
        return new Timestamp(System.currentTimeMillis());
    }

    /** f_geteserverdate(): the server's date. */
    public static Date serverDate() {
        return Date.valueOf(LocalDate.now());
    }

    /** PROPERTY(name): a property of the database server. */
    public static String serverProperty(Connection connection, String name) throws SQLException {
        switch (name) {
            case "MachineName":
                try {
                    return InetAddress.getLocalHost().getHostName();
                } catch (UnknownHostException e) {
                    return null;
                }
            case "ProductVersion":
                return connection.getMetaData().getDatabaseProductVersion();
            case "Name":
                return connection.getCatalog();
            default:
                return null;
        }
    }

    /** db_property(name): a property of the database: its name, its file and its transaction log. */
    public static String databaseProperty(Connection connection, String name) throws SQLException {
        switch (name) {
            case "Name":
                return connection.getCatalog();
            case "File":
                return "mem:" + connection.getCatalog();
            case "LogName":
                return "mem:" + connection.getCatalog() + ".log";
            default:
                return null;
        }
    }
}
