-- Schema of the practice-database stand-in (H2 in MSSQLServer mode), run when a connection opens.
CREATE TABLE IF NOT EXISTS dummy (dummy_col INT);
MERGE INTO dummy KEY (dummy_col) VALUES (0);
CREATE SCHEMA IF NOT EXISTS sys;
CREATE OR REPLACE VIEW sys.systable AS
    SELECT ROW_NUMBER() OVER (ORDER BY TABLE_NAME) AS table_id, TABLE_NAME AS table_name
    FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC';
CREATE TABLE IF NOT EXISTS system_parameters (
    parameter_id VARCHAR(40) NOT NULL,
    user_cd VARCHAR(40) NOT NULL,
    parameter_desc VARCHAR(255),
    char_value VARCHAR(4000),
    numeric_value NUMERIC(18, 4),
    bit_value BIT,
    date_value DATE,
    PRIMARY KEY (parameter_id, user_cd)
);
CREATE TABLE IF NOT EXISTS tran_id_master (table_name VARCHAR(128) PRIMARY KEY, max_tran_id NUMERIC(18, 0));
CREATE ALIAS IF NOT EXISTS of_getmax_tranid FOR 'com.bravefen.stubs.practicedb.PracticeDbFunctions.getMaxTranId';
CREATE ALIAS IF NOT EXISTS f_geteserverdatetime FOR 'com.bravefen.stubs.practicedb.PracticeDbFunctions.serverDateTime';
CREATE ALIAS IF NOT EXISTS f_geteserverdate FOR 'com.bravefen.stubs.practicedb.PracticeDbFunctions.serverDate';
CREATE ALIAS IF NOT EXISTS PROPERTY FOR 'com.bravefen.stubs.practicedb.PracticeDbFunctions.serverProperty';
CREATE ALIAS IF NOT EXISTS db_property FOR 'com.bravefen.stubs.practicedb.PracticeDbFunctions.databaseProperty';
RUNSCRIPT FROM 'classpath:db/lead.sql';
RUNSCRIPT FROM 'classpath:db/sms.sql';
RUNSCRIPT FROM 'classpath:db/noah.sql';
RUNSCRIPT FROM 'classpath:db/cooper.sql';
RUNSCRIPT FROM 'classpath:db/hie.sql';
RUNSCRIPT FROM 'classpath:db/engagedmd.sql';
