/*
 * Top-level sample and center section read from JSON. Jackson creates it with the no-argument
 * constructor and fills each capitalized key through its annotated setter. The objects under
 * "SampleType", "CycleType", "DayOfLaserHatching" and "DonorGameteUsed" become nested objects of
 * those types. Counts, dates and the transfer time stay raw strings, so {"EmbryosFertilized":"6"}
 * is stored exactly as sent, with no parsing or format check. Keys missing from the input leave
 * their field, or a whole nested object, null.
 */
package com.bravefen.client.ims.cooperlabsetup.bo.biopsy;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SampleAndCenterInformation {
	    /**
	     * Each of these fields has the same simple name as its type. Java tells them apart by
	     * context: inside this class, SampleType in an expression is the field, and in a
	     * declaration it is still the type.
	     */
	    @JsonProperty("SampleType")
	    private SampleType SampleType;
	    @JsonProperty("CycleType")
	    private CycleType CycleType;
	    @JsonProperty("DayOfLaserHatching")
	    private DayOfLaserHatching DayOfLaserHatching;
	    /**
	     * Held as a string. Copying it into the Integer EmbryosFertilized of
	     * ImsBiopsyPatientInformation needs a parse: "6" works, while "six" throws
	     * NumberFormatException. EmbryosBiopsied below works the same way.
	     */
	    @JsonProperty("EmbryosFertilized")
	    private String EmbryosFertilized;
	    @JsonProperty("EmbryosBiopsied")
	    private String EmbryosBiopsied;
	    @JsonProperty("DonorGameteUsed")
	    private DonorGameteUsed DonorGameteUsed;
	    /**
	     * BiopsyDate, PlannedTransferDate and PlannedTransferTime are kept as text in whatever
	     * format the JSON sends. ImsBiopsyPatientInformation holds BiopsyDate as a Date, so
	     * converting it requires knowing that format.
	     */
	    @JsonProperty("BiopsyDate")
	    private String BiopsyDate;
	    @JsonProperty("PlannedTransferDate")
	    private String PlannedTransferDate;
	    @JsonProperty("PlannedTransferTime")
	    private String PlannedTransferTime;
	    @JsonProperty("BufferLot")
	    private String BufferLot;
	    @JsonProperty("EmbryologistPerformingLoading")
	    private String EmbryologistPerformingLoading;
	    @JsonProperty("EmbryologistPerformingBiopsy")
	    private String EmbryologistPerformingBiopsy;
	    @JsonProperty("IVFCenterName")
	    private String IVFCenterName;
	    @JsonProperty("CenterCode")
	    private String CenterCode;

	    // Getter Methods

	    public SampleType getSampleType() {
	        return SampleType;
	    }

	    public CycleType getCycleType() {
	        return CycleType;
	    }

	    public DayOfLaserHatching getDayOfLaserHatching() {
	        return DayOfLaserHatching;
	    }

	    public String getEmbryosFertilized() {
	        return EmbryosFertilized;
	    }

	    public String getEmbryosBiopsied() {
	        return EmbryosBiopsied;
	    }

	    /**
	     * Returns the nested object itself, or null when the input had no DonorGameteUsed key. A
	     * chained call such as getDonorGameteUsed().getEggSpermAge() therefore needs a null check.
	     */
	    public DonorGameteUsed getDonorGameteUsed() {
	        return DonorGameteUsed;
	    }

	    public String getBiopsyDate() {
	        return BiopsyDate;
	    }

	    public String getPlannedTransferDate() { return PlannedTransferDate; }

	    public String getPlannedTransferTime() {
	        return PlannedTransferTime;
	    }

	    public String getBufferLot() {
	        return BufferLot;
	    }

	    public String getEmbryologistPerformingLoading() {
	        return EmbryologistPerformingLoading;
	    }

	    public String getEmbryologistPerformingBiopsy() {
	        return EmbryologistPerformingBiopsy;
	    }

	    public String getIVFCenterName() {
	        return IVFCenterName;
	    }

	    public String getCenterCode() {
	        return CenterCode;
	    }

	    // Setter Methods
	    @JsonProperty("SampleType")
	    public void setSampleType(SampleType SampleType) {
	        this.SampleType = SampleType;
	    }
	    @JsonProperty("CycleType")
	    public void setCycleType(CycleType CycleType) {
	        this.CycleType = CycleType;
	    }
	    @JsonProperty("DayOfLaserHatching")
	    public void setDayOfLaserHatching(DayOfLaserHatching DayOfLaserHatching) {
	        this.DayOfLaserHatching = DayOfLaserHatching;
	    }
	    @JsonProperty("EmbryosFertilized")
	    public void setEmbryosFertilized(String EmbryosFertilized) {
	        this.EmbryosFertilized = EmbryosFertilized;
	    }
	    @JsonProperty("EmbryosBiopsied")
	    public void setEmbryosBiopsied(String EmbryosBiopsied) {
	        this.EmbryosBiopsied = EmbryosBiopsied;
	    }
	    @JsonProperty("DonorGameteUsed")
	    public void setDonorGameteUsed(DonorGameteUsed DonorGameteUsed) {
	        this.DonorGameteUsed = DonorGameteUsed;
	    }
	    @JsonProperty("BiopsyDate")
	    public void setBiopsyDate(String BiopsyDate) {
	        this.BiopsyDate = BiopsyDate;
	    }
	    @JsonProperty("PlannedTransferDate")
	    public void setPlannedTransferDate(String PlannedTransferDate ) { this.PlannedTransferDate = PlannedTransferDate; }
	    @JsonProperty("PlannedTransferTime")
	    public void setPlannedTransferTime(String PlannedTransferTime) {
	        this.PlannedTransferTime = PlannedTransferTime;
	    }
	    @JsonProperty("BufferLot")
	    public void setBufferLot(String BufferLot) {
	        this.BufferLot = BufferLot;
	    }
	    @JsonProperty("EmbryologistPerformingLoading")
	    public void setEmbryologistPerformingLoading(String EmbryologistPerformingLoading) {
	        this.EmbryologistPerformingLoading = EmbryologistPerformingLoading;
	    }
	    @JsonProperty("EmbryologistPerformingBiopsy")
	    public void setEmbryologistPerformingBiopsy(String EmbryologistPerformingBiopsy) {
	        this.EmbryologistPerformingBiopsy = EmbryologistPerformingBiopsy;
	    }
	    @JsonProperty("IVFCenterName")
	    public void setIVFCenterName(String IVFCenterName) {
	        this.IVFCenterName = IVFCenterName;
	    }
	    @JsonProperty("CenterCode")
	    public void setCenterCode(String CenterCode) {
	        this.CenterCode = CenterCode;
	    }

	    /**
	     * Jackson creates the instance here before calling the setters. The fourteen-argument
	     * constructor has no creator annotation, so it cannot take this role.
	     */
	    public SampleAndCenterInformation() {
	    }

	    /**
	     * Fourteen parameters with long runs of Strings, such as biopsyDate, plannedTransferDate
	     * and PlannedTransferTime, so a swapped pair still compiles. PlannedTransferTime and
	     * IVFCenterName shadow their fields, which is why the this. prefix is needed when
	     * assigning them.
	     */
	    public SampleAndCenterInformation(SampleType sampleType, CycleType cycleType, DayOfLaserHatching dayOfLaserHatching, String embryosFertilized, String embryosBiopsied, DonorGameteUsed donorGameteUsed, String biopsyDate, String plannedTransferDate, String PlannedTransferTime, String bufferLot, String embryologistPerformingLoading, String embryologistPerformingBiopsy, String IVFCenterName, String centerCode) {
	        this.SampleType = sampleType;
	        this.CycleType = cycleType;
	        this.DayOfLaserHatching = dayOfLaserHatching;
	        this.EmbryosFertilized = embryosFertilized;
	        this.EmbryosBiopsied = embryosBiopsied;
	        this.DonorGameteUsed = donorGameteUsed;
	        this.BiopsyDate = biopsyDate;
	        this.PlannedTransferDate = plannedTransferDate;
	        this.PlannedTransferTime = PlannedTransferTime;
	        this.BufferLot = bufferLot;
	        this.EmbryologistPerformingLoading = embryologistPerformingLoading;
	        this.EmbryologistPerformingBiopsy = embryologistPerformingBiopsy;
	        this.IVFCenterName = IVFCenterName;
	        this.CenterCode = centerCode;
	    }
	}
