/*
 * Holds the PGT-SR block of the TRF as four strings, written by Jackson under the annotated keys.
 * Nothing here makes the mosaicism options exclude each other; the caller decides which ones to
 * set.
 */
package com.bravefen.client.ims.cooperlabsetup.bo.trf;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON of the lab's TRF (the trfMessageBody header): PGT-SR.
 */
public class PGTSR {

    @JsonProperty("Value")
    private String Value;
    @JsonProperty("PGTSRReportMosaicism")
    private String PGTSRReportMosaicism;
    @JsonProperty("PGTSRDonotReportMosaicism")
    private String PGTSRDonotReportMosaicism;
    @JsonProperty("PGTSRPGTComplete")
    private String PGTSRPGTComplete;

    public void setValue(String Value) {
        this.Value = Value;
    }

    public void setPGTSRReportMosaicism(String PGTSRReportMosaicism) {
        this.PGTSRReportMosaicism = PGTSRReportMosaicism;
    }

    public void setPGTSRDonotReportMosaicism(String PGTSRDonotReportMosaicism) {
        this.PGTSRDonotReportMosaicism = PGTSRDonotReportMosaicism;
    }

    public void setPGTSRPGTComplete(String PGTSRPGTComplete) {
        this.PGTSRPGTComplete = PGTSRPGTComplete;
    }
}
