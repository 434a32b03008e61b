/*
 * Typed record of one biopsy case: patient and partner identity, the embryologists involved,
 * laser-hatching day flags, embryo counts, donor-gamete flags, age, biopsy date and rebiopsy flag.
 * SampleAndCenterInformation and its nested objects carry many of these values as strings, while
 * this class holds them as Date, Short, Integer and Boolean wrappers. Any conversion between the
 * two must therefore happen before the setters or the 24-argument constructor are called. Every
 * field is a reference type and stays null until it is set.
 */
package com.bravefen.client.ims.cooperlabsetup.bo.biopsy;

import java.util.Date;

public class ImsBiopsyPatientInformation {
    private String FirstName;
    private String LastName;
    /**
     * DOB, PartnerDOB and BiopsyDate are mutable java.util.Date objects. The getters return the
     * stored reference, so a caller that changes the returned Date also changes this object.
     */
    private Date DOB;
    private String PatientID;
    private String PartnerID;
    private String sex;
    /**
     * The partner fields below are set independently of PartnerExists, so no code here clears or
     * requires them based on its value. Unboxing a null PartnerExists into a boolean throws
     * NullPointerException.
     */
    private Boolean PartnerExists;
    private String PartnerFirstName;
    private String PartnerLastName;
    private Date PartnerDOB;
    private String PartnerSex;
    private String EmbryologistPerformingBiopsy;
    /**
     * Day3, Day6, Day5 and LaserNotUsed, like DonorGameteUsedNo, DonorGameteUsedYes and Rebiopsy,
     * are Short rather than boolean. Null or any short value can be stored, and no range is
     * checked here.
     */
    private Short Day3;
    private Short Day6;
    private Short Day5;
    private Short LaserNotUsed;
    private String EmbryologistPerformingLoading;
    /**
     * EmbryosFertilized and EmbryosBiopsied are separate Integer counts. Nothing here relates
     * them, so for example 5 fertilized and 8 biopsied are both accepted.
     */
    private Integer EmbryosFertilized;
    private Integer EmbryosBiopsied;
    private Short DonorGameteUsedNo;
    private Short DonorGameteUsedYes;
    /**
     * EggSpermAge is an Integer here but a String in DonorGameteUsed, so a value such as "34" must
     * be parsed; Integer.parseInt("34 years") would throw NumberFormatException.
     */
    private Integer EggSpermAge;
    private Date BiopsyDate;
    private Short Rebiopsy;

    // Getter Methods

    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    public Date getDOB() {
        return DOB;
    }

    public String getPatientID() {
        return PatientID;
    }

    public String getPartnerID() {
        return PartnerID;
    }

    public String getSex() {
        return sex;
    }

    public Boolean getPartnerExists() {
        return PartnerExists;
    }

    public String getPartnerFirstName() {
        return PartnerFirstName;
    }

    public String getPartnerLastName() {
        return PartnerLastName;
    }

    public Date getPartnerDOB() {
        return PartnerDOB;
    }

    public String getPartnerSex() {
        return PartnerSex;
    }

    public String getEmbryologistPerformingBiopsy() {
        return EmbryologistPerformingBiopsy;
    }

    public Short getDay3() {
        return Day3;
    }

    public Short getDay6() {
        return Day6;
    }

    public Short getDay5() {
        return Day5;
    }

    public Short getLaserNotUsed() {
        return LaserNotUsed;
    }

    public String getEmbryologistPerformingLoading() {
        return EmbryologistPerformingLoading;
    }

    public Integer getEmbryosFertilized() {
        return EmbryosFertilized;
    }

    public Integer getEmbryosBiopsied() {
        return EmbryosBiopsied;
    }

    public Short getDonorGameteUsedNo() {
        return DonorGameteUsedNo;
    }

    public Short getDonorGameteUsedYes() {
        return DonorGameteUsedYes;
    }

    public Integer getEggSpermAge() {
        return EggSpermAge;
    }

    public Date getBiopsyDate() {
        return BiopsyDate;
    }

    public Short getRebiopsy() {
        return Rebiopsy;
    }

    // Setter Methods

    public void setFirstName(String FirstName) {
        this.FirstName = FirstName;
    }

    public void setLastName(String LastName) {
        this.LastName = LastName;
    }

    public void setDOB(Date DOB) {
        this.DOB = DOB;
    }

    public void setPatientID(String PatientID) {
        this.PatientID = PatientID;
    }

    public void setPartnerID(String PartnerID) {
        this.PartnerID = PartnerID;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setPartnerExists(Boolean PartnerExists) {
        this.PartnerExists = PartnerExists;
    }

    public void setPartnerFirstName(String PartnerFirstName) {
        this.PartnerFirstName = PartnerFirstName;
    }

    public void setPartnerLastName(String PartnerLastName) {
        this.PartnerLastName = PartnerLastName;
    }

    public void setPartnerDOB(Date PartnerDOB) {
        this.PartnerDOB = PartnerDOB;
    }

    public void setPartnerSex(String PartnerSex) {
        this.PartnerSex = PartnerSex;
    }

    public void setEmbryologistPerformingBiopsy(String EmbryologistPerformingBiopsy) {
        this.EmbryologistPerformingBiopsy = EmbryologistPerformingBiopsy;
    }

    public void setDay3(Short Day3) {
        this.Day3 = Day3;
    }

    public void setDay6(Short Day6) {
        this.Day6 = Day6;
    }

    public void setDay5(Short Day5) {
        this.Day5 = Day5;
    }

    public void setLaserNotUsed(Short LaserNotUsed) {
        this.LaserNotUsed = LaserNotUsed;
    }

    public void setEmbryologistPerformingLoading(String EmbryologistPerformingLoading) {
        this.EmbryologistPerformingLoading = EmbryologistPerformingLoading;
    }

    public void setEmbryosFertilized(Integer EmbryosFertilized) {
        this.EmbryosFertilized = EmbryosFertilized;
    }

    public void setEmbryosBiopsied(Integer EmbryosBiopsied) {
        this.EmbryosBiopsied = EmbryosBiopsied;
    }

    public void setDonorGameteUsedNo(Short DonorGameteUsedNo) {
        this.DonorGameteUsedNo = DonorGameteUsedNo;
    }

    public void setDonorGameteUsedYes(Short DonorGameteUsedYes) {
        this.DonorGameteUsedYes = DonorGameteUsedYes;
    }

    public void setEggSpermAge(Integer EggSpermAge) {
        this.EggSpermAge = EggSpermAge;
    }

    public void setBiopsyDate(Date BiopsyDate) {
        this.BiopsyDate = BiopsyDate;
    }

    public void setRebiopsy(Short Rebiopsy) {
        this.Rebiopsy = Rebiopsy;
    }

    /**
     * Leaves every field null, for callers that fill the object through the setters.
     */
    public ImsBiopsyPatientInformation() {
    }

    /**
     * Takes all 24 fields in declaration order, including the sequence day3, day6, day5.
     * Neighbouring parameters often share a type (three Shorts there, two Shorts for the donor
     * flags, long runs of Strings), so swapped arguments still compile.
     */
    public ImsBiopsyPatientInformation(String firstName, String lastName, Date DOB, String patientID, String partnerID, String sex, Boolean partnerExists, String partnerFirstName, String partnerLastName, Date partnerDOB, String partnerSex, String embryologistPerformingBiopsy, Short day3, Short day6, Short day5, Short laserNotUsed, String embryologistPerformingLoading, Integer embryosFertilized, Integer embryosBiopsied, Short donorGameteUsedNo, Short donorGameteUsedYes, Integer eggSpermAge, Date biopsyDate, Short rebiopsy) {
        this.FirstName = firstName;
        this.LastName = lastName;
        // The DOB parameter shares the field's name and shadows it, so the this. prefix is what
        // assigns the field; the same holds for sex.
        this.DOB = DOB;
        this.PatientID = patientID;
        this.PartnerID = partnerID;
        this.sex = sex;
        this.PartnerExists = partnerExists;
        this.PartnerFirstName = partnerFirstName;
        this.PartnerLastName = partnerLastName;
        this.PartnerDOB = partnerDOB;
        this.PartnerSex = partnerSex;
        this.EmbryologistPerformingBiopsy = embryologistPerformingBiopsy;
        this.Day3 = day3;
        this.Day6 = day6;
        this.Day5 = day5;
        this.LaserNotUsed = laserNotUsed;
        this.EmbryologistPerformingLoading = embryologistPerformingLoading;
        this.EmbryosFertilized = embryosFertilized;
        this.EmbryosBiopsied = embryosBiopsied;
        this.DonorGameteUsedNo = donorGameteUsedNo;
        this.DonorGameteUsedYes = donorGameteUsedYes;
        this.EggSpermAge = eggSpermAge;
        this.BiopsyDate = biopsyDate;
        this.Rebiopsy = rebiopsy;
    }
}
