package com.bravefen.stubs.practicedb;

import static com.bravefen.stubs.practicedb.PracticeDbFunctions.update;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Stand-in for the practice database's Noah procedure, as an H2 Java alias (see db/noah.sql).
 */
public final class NoahProcedures {

    private NoahProcedures() {
    }

    /** sp_noah_data_tracking(xml, image, backup, error): records the files of a Noah message. */
    public static int noahDataTracking(Connection connection, String xmlPath, String imagePath, String backupPath,
            String errorPath) throws SQLException {
        return update(connection, "insert into noah_data_tracking (xml_path, image_path, backup_path, error_path)"
                + " values (?, ?, ?, ?)", xmlPath, imagePath, backupPath, errorPath);
    }
}
