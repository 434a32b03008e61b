package com.bravefen.stubs.practicedb;

import static com.bravefen.stubs.practicedb.PracticeDbFunctions.update;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * The EngagedMD procedures of the practice databases that the program calls, as H2 Java aliases of the
 * practice-database stand-in (see db/engagedmd.sql).
 */
public final class EngagedMdProcedures {

    /** A patient with the partner's details, as EngagedMD takes them. */
    private static final String PATIENT = "select p.emr_id as emrId, p.firstname, p.lastname, p.email,"
            + " p.personal_id as personalId, p.birthday,"
            + " cast(case when q.emr_id is null then 0 else 1 end as smallint) as hasPartner,"
            + " q.emr_id as partnerEmrId, q.firstname as partnerFirstName, q.lastname as partnerLastName,"
            + " q.email as partnerEmail, q.birthday as partnerBirthday, q.personal_id as partnerPersonalId"
            + " from engagedmd_patient p left join engagedmd_patient q on q.emr_id = p.partner_emr_id";

    private EngagedMdProcedures() {
    }

    /** sp_get_engagedmd_patient_data(): every patient. */
    public static ResultSet patientData(Connection connection) throws SQLException {
        return connection.prepareStatement(PATIENT + " order by p.emr_id").executeQuery();
    }

    /** sp_get_engagedmd_patient_details(ae_tran_id): the patient of a post request. */
    public static ResultSet patientDetails(Connection connection, Integer tranId) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(
                PATIENT + " join engagedmd_post_request r on r.emr_id = p.emr_id where r.tran_id = ?");
        statement.setObject(1, tranId);
        return statement.executeQuery();
    }

    /** sp_update_engagedmd_patient_post_status(ae_tran_id, ai_status, as_note): the outcome of a post request. */
    public static void updatePostStatus(Connection connection, Integer tranId, Integer status, String note)
            throws SQLException {
        update(connection, "update engagedmd_post_request set status = ?, note = ?, status_date = ? where tran_id = ?",
                status, note, new Timestamp(System.currentTimeMillis()), tranId);
    }
}
