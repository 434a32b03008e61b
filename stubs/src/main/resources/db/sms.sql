-- The SMS threads and messages of the practice-database stand-in, with the procedures of the SMS service (see
-- com.bravefen.stubs.practicedb.SmsProcedures). Run from practice.sql.
CREATE TABLE IF NOT EXISTS sms_thread (
    thread_guid VARCHAR(36) PRIMARY KEY,
    ims_number VARCHAR(20) NOT NULL,
    patient_number VARCHAR(20) NOT NULL,
    is_completed BIT DEFAULT 0 NOT NULL,
    is_archived BIT DEFAULT 0 NOT NULL,
    is_pinned BIT DEFAULT 0 NOT NULL,
    is_read BIT DEFAULT 0 NOT NULL,
    assigned_to INT,
    assigned_by INT,
    assigned_datetime TIMESTAMP,
    created_datetime TIMESTAMP NOT NULL,
    last_message_datetime TIMESTAMP
);
-- direction: I inbound, O outbound, N a note of the practice (an assignment).
CREATE TABLE IF NOT EXISTS sms_message_tracker (
    guid VARCHAR(36) PRIMARY KEY,
    thread_guid VARCHAR(36) NOT NULL,
    direction CHAR(1) NOT NULL,
    source VARCHAR(20),
    destination VARCHAR(20),
    message VARCHAR(4000),
    tracking_id VARCHAR(100),
    status VARCHAR(40),
    status_datetime TIMESTAMP,
    is_read BIT DEFAULT 0 NOT NULL,
    created_datetime TIMESTAMP NOT NULL
);
CREATE TABLE IF NOT EXISTS sms_employee (emp_id INT PRIMARY KEY, emp_name VARCHAR(100));
CREATE ALIAS IF NOT EXISTS sp_ims_sms_save_outbound FOR 'com.bravefen.stubs.practicedb.SmsProcedures.saveOutbound';
CREATE ALIAS IF NOT EXISTS sp_ims_sms_save_inbound FOR 'com.bravefen.stubs.practicedb.SmsProcedures.saveInbound';
CREATE ALIAS IF NOT EXISTS sp_ims_sms_assign_thread FOR 'com.bravefen.stubs.practicedb.SmsProcedures.assignThread';
