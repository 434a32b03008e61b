package com.bravefen.stubs.practicedb;

import static com.bravefen.stubs.practicedb.PracticeDbFunctions.update;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stand-in for the practice database's genomics lab procedures, as H2 Java aliases (see db/cooper.sql): they read the
 * TRF data, biopsy sheets, embryos and order documents from their tables, and record TRF statuses, sent documents
 * and lab results.
 */
public final class CooperLabProcedures {

    private static final String TRF_COLUMNS = "FirstName, LastName, Sex, PartnerFirstName, PartnerLastName, PartnerSex, Phone, Email, Address,"
            + " City, State, PostalCode, Age, EggDonor, InsuranceCarrier, SpermDonor, PreviousConceptions,"
            + " PreviousMiscarriages, PreviousDeliveries, PreviousIVFCycles, PrimaryDiagnosis,"
            + " MaleFactorInfertility, ReasonforTestingReferral, Trophectoderm, FromSampleID, RebiopsyFromCycle,"
            + " FreezeAllCycle, SpecifyGene, Comments, OrderingPhysician, DOB, PartnerDOB,"
            + " EstimatedEggRetrievalDate, rebiopsy_from_cycle_date, CycleDate, PGTCycleDate, OrderingDate,"
            + " PartnerExists, PGTASingleCycle, PGTAwithmosaicreporting, PGTAwithoutMosaic, PGTA,"
            + " Sendparentalkitstoclinic, SendParentalKitstoPatientPartner, PGTAviaPGTaiSMwithMosaic,"
            + " PGTAviaPGTaiSMwithoutMosaic, PGTComplete, PGTM, PGTMOnly, SerialPerformPGTAfirst,"
            + " SerialPerformPGTMfirst, SimultaneousPerformPGTMPGTA, PGTAReportMosaicism,"
            + " PGTADonotReportMosaicism, PGTACompletePGT, HLAMatching, PGTSR, PGTSRReportMosaicism,"
            + " PGTSRDonotReportMosaicism, PGTSRPGTComplete, ReportMosaicismPreviousCycle, MaskSexResults,"
            + " ReportPGTCompletePreviousCycle";

    private CooperLabProcedures() {
    }

    /** sp_get_biopsy_order_data(cycle id, TRF id): the TRF data of the cycle, or of the TRF when no cycle is given. */
    public static ResultSet biopsyOrderData(Connection connection, String cycleId, String trfId) throws SQLException {
        boolean byCycle = cycleId != null && !cycleId.isBlank();
        PreparedStatement select = connection.prepareStatement("select " + TRF_COLUMNS + " from biopsy_order_data where "
                + (byCycle ? "cycle_id = ?" : "trf_id = ?"));
        select.setString(1, byCycle ? cycleId.trim() : trfId);
        return select.executeQuery();
    }

    /**
     * of_update_trf_status(cycle id, TRF id, status, note): records the status; a cycle's first status with a TRF id
     * links the cycle to the TRF that the lab assigned.
     */
    public static int updateTrfStatus(Connection connection, String cycleId, String trfId, int status, String note)
            throws SQLException {
        update(connection, "insert into trf_status_log (cycle_id, trf_id, trf_status, note) values (?, ?, ?, ?)",
                cycleId, trfId, status, note);
        if (cycleId == null || cycleId.isBlank() || trfId == null || trfId.isBlank()) {
            return 1;
        }
        return 1 + update(connection, "update biopsy_order_data set trf_id = ? where cycle_id = ? and trf_id is null",
                trfId, cycleId);
    }

    /** sp_get_biopsy_sheet_data(TRF id): the patient and biopsy data of the TRF's sheet. */
    public static ResultSet biopsySheetData(Connection connection, String trfId) throws SQLException {
        PreparedStatement select = connection.prepareStatement("select PatientID, FirstName, LastName, DOB, sex,"
                + " PartnerExists, PartnerID, PartnerFirstName, PartnerLastName, PartnerDOB, PartnerSex,"
                + " EmbryologistPerformingBiopsy, EmbryologistPerformingLoading, Day3, Day5, Day6, LaserNotUsed,"
                + " EmbryosFertilized, EmbryosBiopsied, DonorGameteUsedNo, DonorGameteUsedYes, EggSpermAge, BiopsyDate,"
                + " Rebiopsy from biopsy_sheet where trf_id = ?");
        select.setString(1, trfId);
        return select.executeQuery();
    }

    /** sp_get_biopsy_embryo_information(TRF id): the embryos biopsied for the TRF, by tube. */
    public static ResultSet biopsyEmbryoInformation(Connection connection, String trfId) throws SQLException {
        PreparedStatement select = connection.prepareStatement("select TubeSample, SampleStage, EmbryoGrade, comments,"
                + " ExternalSystemId from biopsy_embryo where trf_id = ? order by TubeSample");
        select.setString(1, trfId);
        return select.executeQuery();
    }

    /** sp_biopsy_order_documents(order id): the documents of the biopsy order and whether each is deleted once sent. */
    public static ResultSet biopsyOrderDocuments(Connection connection, String biopsyOrderId) throws SQLException {
        PreparedStatement select = connection.prepareStatement(
                "select biopsy_document_path, delete_file from biopsy_order_document where biopsy_order_id = ?");
        select.setString(1, biopsyOrderId);
        return select.executeQuery();
    }

    /** of_update_biopsy_document_status(order id): marks the order's documents as sent to the lab. */
    public static int updateBiopsyDocumentStatus(Connection connection, String biopsyOrderId) throws SQLException {
        return update(connection, "update biopsy_order_document set document_status = 1 where biopsy_order_id = ?",
                biopsyOrderId);
    }

    /** of_add_biopsy_result(TRF id, path): registers a lab result file of the TRF. */
    public static int addBiopsyResult(Connection connection, String trfId, String path) throws SQLException {
        return update(connection, "insert into biopsy_result (trf_id, result_path) values (?, ?)", trfId, path);
    }
}
