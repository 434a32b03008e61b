/*
 * Holds one row of a cycle's TRF data in fields that Hibernate fills straight from the result
 * aliases. The class has no setters, so aliasToBean finds each field by its exact name, and the
 * rest of the code reads the row only through the getters. Text stays as the column gave it, dates
 * stay java.util.Date and flags stay boxed; this class converts and defaults nothing.
 */
package com.bravefen.client.ims.cooperlabsetup.bo.trf;

import java.util.Date;

/**
 * A cycle's TRF data as sp_get_biopsy_order_data gives it, filled by Hibernate's aliasToBean: each field is named
 * after its column, flags are SMALLINT 0/1 and dates DATE.
 */
public class IMSTrfInformation {

    /**
     * Renaming any field breaks its match with the procedure's alias, so a field name and its
     * alias must change together, spelling and case included.
     */
    private String FirstName;
    private String LastName;
    private String Sex;
    private String PartnerFirstName;
    private String PartnerLastName;
    private String PartnerSex;
    private String Phone;
    private String Email;
    private String Address;
    private String City;
    private String State;
    private String PostalCode;
    /**
     * Age and the Previous counts are held as String because Hibernate sets each field with the
     * value in the Java type the query returned, so these columns must come back as text; a caller
     * that needs a number parses it, turning "2" into 2.
     */
    private String Age;
    private String EggDonor;
    private String InsuranceCarrier;
    private String SpermDonor;
    private String PreviousConceptions;
    private String PreviousMiscarriages;
    private String PreviousDeliveries;
    private String PreviousIVFCycles;
    /**
     * The diagnosis, referral and sample fields are free text, and a NULL column leaves the field
     * null.
     */
    private String PrimaryDiagnosis;
    private String MaleFactorInfertility;
    private String ReasonforTestingReferral;
    private String Trophectoderm;
    private String FromSampleID;
    private String RebiopsyFromCycle;
    private String FreezeAllCycle;
    private String SpecifyGene;
    private String Comments;
    private String OrderingPhysician;
    /**
     * A DATE column arrives as java.sql.Date, which fits these fields because it extends
     * java.util.Date; a NULL date leaves the field null.
     */
    private Date DOB;
    private Date PartnerDOB;
    private Date EstimatedEggRetrievalDate;
    /**
     * Only this field keeps the snake_case of its alias, so it must stay spelled this way even
     * though its neighbours use capitalised names.
     */
    private Date rebiopsy_from_cycle_date;
    private Date CycleDate;
    private Date PGTCycleDate;
    private Date OrderingDate;
    /**
     * Each flag is a boxed Short holding 0, 1 or null. Unboxing a null flag to short throws a
     * NullPointerException, so a check such as Short.valueOf((short) 1).equals(getPGTA()) treats
     * null and 0 alike as not set.
     */
    private Short PartnerExists;
    private Short PGTASingleCycle;
    private Short PGTAwithmosaicreporting;
    private Short PGTAwithoutMosaic;
    private Short PGTA;
    private Short Sendparentalkitstoclinic;
    private Short SendParentalKitstoPatientPartner;
    private Short PGTAviaPGTaiSMwithMosaic;
    private Short PGTAviaPGTaiSMwithoutMosaic;
    private Short PGTComplete;
    private Short PGTM;
    private Short PGTMOnly;
    private Short SerialPerformPGTAfirst;
    private Short SerialPerformPGTMfirst;
    private Short SimultaneousPerformPGTMPGTA;
    private Short PGTAReportMosaicism;
    private Short PGTADonotReportMosaicism;
    private Short PGTACompletePGT;
    private Short HLAMatching;
    private Short PGTSR;
    private Short PGTSRReportMosaicism;
    private Short PGTSRDonotReportMosaicism;
    private Short PGTSRPGTComplete;
    private Short ReportMosaicismPreviousCycle;
    private Short MaskSexResults;
    private Short ReportPGTCompletePreviousCycle;

    /**
     * The getters hand back the stored values unchanged; nothing here trims text, fills defaults
     * or maps null to an empty string.
     */
    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    public String getSex() {
        return Sex;
    }

    public String getPartnerFirstName() {
        return PartnerFirstName;
    }

    public String getPartnerLastName() {
        return PartnerLastName;
    }

    public String getPartnerSex() {
        return PartnerSex;
    }

    public String getPhone() {
        return Phone;
    }

    public String getEmail() {
        return Email;
    }

    public String getAddress() {
        return Address;
    }

    public String getCity() {
        return City;
    }

    public String getState() {
        return State;
    }

    public String getPostalCode() {
        return PostalCode;
    }

    public String getAge() {
        return Age;
    }

    public String getEggDonor() {
        return EggDonor;
    }

    public String getInsuranceCarrier() {
        return InsuranceCarrier;
    }

    public String getSpermDonor() {
        return SpermDonor;
    }

    public String getPreviousConceptions() {
        return PreviousConceptions;
    }

    public String getPreviousMiscarriages() {
        return PreviousMiscarriages;
    }

    public String getPreviousDeliveries() {
        return PreviousDeliveries;
    }

    public String getPreviousIVFCycles() {
        return PreviousIVFCycles;
    }

    public String getPrimaryDiagnosis() {
        return PrimaryDiagnosis;
    }

    public String getMaleFactorInfertility() {
        return MaleFactorInfertility;
    }

    public String getReasonforTestingReferral() {
        return ReasonforTestingReferral;
    }

    public String getTrophectoderm() {
        return Trophectoderm;
    }

    public String getFromSampleID() {
        return FromSampleID;
    }

    public String getRebiopsyFromCycle() {
        return RebiopsyFromCycle;
    }

    public String getFreezeAllCycle() {
        return FreezeAllCycle;
    }

    public String getSpecifyGene() {
        return SpecifyGene;
    }

    public String getComments() {
        return Comments;
    }

    public String getOrderingPhysician() {
        return OrderingPhysician;
    }

    /**
     * Returns the same Date object the row holds, and Date is mutable, so a caller that calls
     * setTime on it changes the row for every later reader.
     */
    public Date getDOB() {
        return DOB;
    }

    public Date getPartnerDOB() {
        return PartnerDOB;
    }

    public Date getEstimatedEggRetrievalDate() {
        return EstimatedEggRetrievalDate;
    }

    public Date getRebiopsy_from_cycle_date() {
        return rebiopsy_from_cycle_date;
    }

    public Date getCycleDate() {
        return CycleDate;
    }

    public Date getPGTCycleDate() {
        return PGTCycleDate;
    }

    public Date getOrderingDate() {
        return OrderingDate;
    }

    /**
     * Null when the column was NULL, so test for null before treating the value as 0 or 1.
     */
    public Short getPartnerExists() {
        return PartnerExists;
    }

    public Short getPGTASingleCycle() {
        return PGTASingleCycle;
    }

    public Short getPGTAwithmosaicreporting() {
        return PGTAwithmosaicreporting;
    }

    public Short getPGTAwithoutMosaic() {
        return PGTAwithoutMosaic;
    }

    public Short getPGTA() {
        return PGTA;
    }

    public Short getSendparentalkitstoclinic() {
        return Sendparentalkitstoclinic;
    }

    public Short getSendParentalKitstoPatientPartner() {
        return SendParentalKitstoPatientPartner;
    }

    public Short getPGTAviaPGTaiSMwithMosaic() {
        return PGTAviaPGTaiSMwithMosaic;
    }

    public Short getPGTAviaPGTaiSMwithoutMosaic() {
        return PGTAviaPGTaiSMwithoutMosaic;
    }

    public Short getPGTComplete() {
        return PGTComplete;
    }

    public Short getPGTM() {
        return PGTM;
    }

    public Short getPGTMOnly() {
        return PGTMOnly;
    }

    public Short getSerialPerformPGTAfirst() {
        return SerialPerformPGTAfirst;
    }

    public Short getSerialPerformPGTMfirst() {
        return SerialPerformPGTMfirst;
    }

    public Short getSimultaneousPerformPGTMPGTA() {
        return SimultaneousPerformPGTMPGTA;
    }

    public Short getPGTAReportMosaicism() {
        return PGTAReportMosaicism;
    }

    public Short getPGTADonotReportMosaicism() {
        return PGTADonotReportMosaicism;
    }

    public Short getPGTACompletePGT() {
        return PGTACompletePGT;
    }

    public Short getHLAMatching() {
        return HLAMatching;
    }

    public Short getPGTSR() {
        return PGTSR;
    }

    public Short getPGTSRReportMosaicism() {
        return PGTSRReportMosaicism;
    }

    public Short getPGTSRDonotReportMosaicism() {
        return PGTSRDonotReportMosaicism;
    }

    public Short getPGTSRPGTComplete() {
        return PGTSRPGTComplete;
    }

    public Short getReportMosaicismPreviousCycle() {
        return ReportMosaicismPreviousCycle;
    }

    public Short getMaskSexResults() {
        return MaskSexResults;
    }

    /**
     * Like every flag getter, this returns the raw Short, which may be null.
     */
    public Short getReportPGTCompletePreviousCycle() {
        return ReportPGTCompletePreviousCycle;
    }
}
