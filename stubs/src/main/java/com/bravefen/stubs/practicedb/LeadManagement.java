package com.bravefen.stubs.practicedb;

import static com.bravefen.stubs.practicedb.PracticeDbFunctions.update;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;

/**
 * The lead management procedure of the practice databases, as an H2 Java alias of the practice-database stand-in
 * (see db/lead.sql).
 */
public final class LeadManagement {

    private LeadManagement() {
    }

    /**
     * sp_lead_management_import(28 arguments): writes one lead into lead_master, under the next transaction id of
     * lead_master.
     */
    public static void importLead(Connection connection, String firstName, String lastName, String middleName,
            String aka, BigDecimal referredBy, String interestedProcedures, BigDecimal assignTo, String entryFrom,
            Date dateOfBirth, String sex, String streetAddress, String zip, String phoneHome, String phoneWork,
            String phoneCell, String preferredPhone, String fax, String email, String preferredCommunication,
            BigDecimal referralSource, BigDecimal preferredOfficeId, BigDecimal preferredProviderId, Boolean isUrgent,
            String interestLevel, String attachments, Integer attachmentCount, String messageNote,
            String reasonForAppointment) throws SQLException {
        Object[] values = { PracticeDbFunctions.getMaxTranId(connection, "lead_master"), firstName, lastName,
                middleName, aka, referredBy, interestedProcedures, assignTo, entryFrom, dateOfBirth, sex, streetAddress,
                zip, phoneHome, phoneWork, phoneCell, preferredPhone, fax, email, preferredCommunication,
                referralSource, preferredOfficeId, preferredProviderId, isUrgent, interestLevel, attachments,
                attachmentCount, messageNote, reasonForAppointment };
        update(connection, "insert into lead_master (lead_id, first_name,"
                + " last_name, middle_name, aka, referred_by, interested_procedures, assign_to, entry_from,"
                + " date_of_birth, sex, street_address, zip, phone_home, phone_work, phone_cell, preferred_phone, fax,"
                + " email, preferred_communication, referral_source, preferred_office_id, preferred_provider_id,"
                + " is_urgent, interest_level, attachments, attachment_count, message_note, reason_for_appointment,"
                + " created_date) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
                + " ?, ?, ?, ?, current_timestamp)", values);
    }
}
