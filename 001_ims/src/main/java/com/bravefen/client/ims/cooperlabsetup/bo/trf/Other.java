/*
 * Holds the other test options block of the TRF: one string flag and two nested objects. Jackson
 * writes each nested object inside this one under its annotated key.
 */
package com.bravefen.client.ims.cooperlabsetup.bo.trf;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON of the lab's TRF (the trfMessageBody header): the other test options.
 */
public class Other {

    @JsonProperty("MaskSexResults")
    private String MaskSexResults;
    /**
     * A nested object; while it is unset, its key carries null or is left out, depending on the
     * mapper.
     */
    @JsonProperty("ReportMosaicismPreviousCycle")
    private ReportMosaicismPreviousCycle ReportMosaicismPreviousCycle;
    @JsonProperty("ReportPGTCompletePreviousCycle")
    private ReportPGTCompletePreviousCycle ReportPGTCompletePreviousCycle;

    public void setMaskSexResults(String MaskSexResults) {
        this.MaskSexResults = MaskSexResults;
    }

    public void setReportMosaicismPreviousCycle(ReportMosaicismPreviousCycle ReportMosaicismPreviousCycle) {
        this.ReportMosaicismPreviousCycle = ReportMosaicismPreviousCycle;
    }

    public void setReportPGTCompletePreviousCycle(ReportPGTCompletePreviousCycle ReportPGTCompletePreviousCycle) {
        this.ReportPGTCompletePreviousCycle = ReportPGTCompletePreviousCycle;
    }
}
