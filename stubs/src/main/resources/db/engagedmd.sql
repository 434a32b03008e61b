-- EngagedMD part of the practice-database stand-in: the patients, the requests to post one to EngagedMD (each a
-- transaction with its status: 1 waiting, 2 posted, 3 refused, with a note), and the procedures of the program.
CREATE TABLE IF NOT EXISTS engagedmd_patient (
    emr_id VARCHAR(40) PRIMARY KEY,
    firstname VARCHAR(80),
    lastname VARCHAR(80),
    email VARCHAR(255),
    personal_id VARCHAR(40),
    birthday DATE,
    partner_emr_id VARCHAR(40)
);
CREATE TABLE IF NOT EXISTS engagedmd_post_request (
    tran_id INT PRIMARY KEY,
    emr_id VARCHAR(40) NOT NULL,
    status SMALLINT DEFAULT 1 NOT NULL,
    note VARCHAR(4000),
    status_date TIMESTAMP
);
CREATE ALIAS IF NOT EXISTS sp_get_engagedmd_patient_data FOR 'com.bravefen.stubs.practicedb.EngagedMdProcedures.patientData';
CREATE ALIAS IF NOT EXISTS sp_get_engagedmd_patient_details FOR 'com.bravefen.stubs.practicedb.EngagedMdProcedures.patientDetails';
CREATE ALIAS IF NOT EXISTS sp_update_engagedmd_patient_post_status FOR 'com.bravefen.stubs.practicedb.EngagedMdProcedures.updatePostStatus';
