package com.bravefen.stubs.practicedb;

import static com.bravefen.stubs.practicedb.PracticeDbFunctions.update;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.UUID;

import org.h2.tools.SimpleResultSet;

/**
 * The procedures of the practice databases that the SMS service calls, as H2 Java aliases of the practice-database
 * stand-in (see db/sms.sql). A thread holds the messages between one number of the practice and one patient number;
 * an archived thread takes no more messages, so the next message of the pair opens a new thread.
 */
public final class SmsProcedures {

    /** The connection on which H2 asks a procedure only for its result columns. */
    private static final String COLUMN_LIST = "jdbc:columnlist:connection";

    private SmsProcedures() {
    }

    /** sp_ims_sms_save_outbound(source, destination, message): keeps an SMS that the practice sends. */
    public static ResultSet saveOutbound(Connection connection, String source, String destination, String message)
            throws SQLException {
        SimpleResultSet result = savedColumns();
        if (isColumnList(connection)) {
            return result;
        }
        Timestamp now = new Timestamp(System.currentTimeMillis());
        String[] thread = openThread(connection, source, destination);
        boolean created = thread == null;
        String threadGuid = created ? newThread(connection, source, destination, now) : thread[0];
        update(connection, "update sms_thread set last_message_datetime = ? where thread_guid = ?", now, threadGuid);
        String guid = UUID.randomUUID().toString();
        update(connection, "insert into sms_message_tracker (guid, thread_guid, direction, source, destination, message,"
                + " is_read, created_datetime) values (?, ?, 'O', ?, ?, ?, 1, ?)", guid, threadGuid, source, destination,
                message, now);
        result.addRow(guid, threadGuid, created, !created && Boolean.parseBoolean(thread[1]));
        return result;
    }

    /**
     * sp_ims_sms_save_inbound(source, destination, message, tracking id, received): keeps an SMS that a patient sent;
     * a completed thread is opened again.
     */
    public static ResultSet saveInbound(Connection connection, String source, String destination, String message,
            String trackingId, Timestamp received) throws SQLException {
        SimpleResultSet result = savedColumns();
        if (isColumnList(connection)) {
            return result;
        }
        Timestamp now = new Timestamp(System.currentTimeMillis());
        String[] thread = openThread(connection, destination, source);
        boolean created = thread == null;
        String threadGuid = created ? newThread(connection, destination, source, now) : thread[0];
        update(connection, "update sms_thread set is_completed = 0, is_read = 0, last_message_datetime = ?"
                + " where thread_guid = ?", now, threadGuid);
        String guid = UUID.randomUUID().toString();
        update(connection, "insert into sms_message_tracker (guid, thread_guid, direction, source, destination, message,"
                + " tracking_id, is_read, created_datetime) values (?, ?, 'I', ?, ?, ?, ?, 0, ?)", guid, threadGuid,
                source, destination, message, trackingId, received == null ? now : received);
        result.addRow(guid, threadGuid, created, false);
        return result;
    }

    /**
     * sp_ims_sms_assign_thread(thread, to employee, by employee): assigns the thread and adds a note of it; no row
     * when there is no such thread.
     */
    public static ResultSet assignThread(Connection connection, String threadGuid, Integer assignTo, Integer assignBy)
            throws SQLException {
        SimpleResultSet result = new SimpleResultSet();
        result.addColumn("assigned_datetime", Types.TIMESTAMP, 0, 0);
        result.addColumn("assign_from_emp_name", Types.VARCHAR, 100, 0);
        result.addColumn("assign_to_emp_name", Types.VARCHAR, 100, 0);
        result.addColumn("new_msg_GUID", Types.VARCHAR, 36, 0);
        if (isColumnList(connection)) {
            return result;
        }
        Timestamp now = new Timestamp(System.currentTimeMillis());
        if (update(connection, "update sms_thread set assigned_to = ?, assigned_by = ?, assigned_datetime = ?"
                + " where thread_guid = ?", assignTo, assignBy, now, threadGuid) == 0) {
            return result;
        }
        String fromName = employeeName(connection, assignBy);
        String toName = employeeName(connection, assignTo);
        String guid = UUID.randomUUID().toString();
        update(connection, "insert into sms_message_tracker (guid, thread_guid, direction, message, is_read,"
                + " created_datetime) values (?, ?, 'N', ?, 1, ?)", guid, threadGuid,
                "Assigned to " + toName + " by " + fromName, now);
        result.addRow(now, fromName, toName, guid);
        return result;
    }

    private static SimpleResultSet savedColumns() {
        SimpleResultSet result = new SimpleResultSet();
        result.addColumn("ls_GUID", Types.VARCHAR, 36, 0);
        result.addColumn("ls_thread_GUID", Types.VARCHAR, 36, 0);
        result.addColumn("lb_new_thread_created", Types.BOOLEAN, 1, 0);
        result.addColumn("lb_thread_completed", Types.BOOLEAN, 1, 0);
        return result;
    }

    private static boolean isColumnList(Connection connection) throws SQLException {
        return COLUMN_LIST.equals(connection.getMetaData().getURL());
    }

    /** The guid and completed flag of the latest thread of the pair that is not archived, or null. */
    private static String[] openThread(Connection connection, String imsNumber, String patientNumber)
            throws SQLException {
        try (PreparedStatement select = connection.prepareStatement("select top 1 thread_guid, is_completed"
                + " from sms_thread where ims_number = ? and patient_number = ? and is_archived = 0"
                + " order by created_datetime desc")) {
            select.setString(1, imsNumber);
            select.setString(2, patientNumber);
            try (ResultSet rs = select.executeQuery()) {
                return rs.next() ? new String[] {rs.getString(1), String.valueOf(rs.getBoolean(2))} : null;
            }
        }
    }

    private static String newThread(Connection connection, String imsNumber, String patientNumber, Timestamp now)
            throws SQLException {
        String threadGuid = UUID.randomUUID().toString();
        update(connection, "insert into sms_thread (thread_guid, ims_number, patient_number, created_datetime)"
                + " values (?, ?, ?, ?)", threadGuid, imsNumber, patientNumber, now);
        return threadGuid;
    }

    private static String employeeName(Connection connection, Integer empId) throws SQLException {
        try (PreparedStatement select = connection.prepareStatement("select emp_name from sms_employee where emp_id = ?")) {
            select.setObject(1, empId);
            try (ResultSet rs = select.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }
}
