/*
 * Holds the root TRF object: six section objects, each set separately and written by Jackson as a
 * nested JSON object under its key. Each section class is filled on its own and attached through
 * its setter here. This object is then wrapped under the "TRF" key by TRFInformation. A section
 * that is never set is written as null or left out, depending on the mapper.
 */
package com.bravefen.client.ims.cooperlabsetup.bo.trf;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON of the lab's TRF (the trfMessageBody header): its sections.
 */
public class TRF {

    @JsonProperty("PatientInformation")
    private PatientInformation PatientInformation;
    @JsonProperty("MedicalHistory")
    private MedicalHistory MedicalHistory;
    @JsonProperty("AnticipatedCycle")
    private AnticipatedCycle AnticipatedCycle;
    @JsonProperty("SpecimenInformation")
    private SpecimenInformation SpecimenInformation;
    @JsonProperty("TestInformation")
    private TestInformation TestInformation;
    @JsonProperty("IVFCenterInformation")
    private IVFCenterInformation IVFCenterInformation;

    public void setPatientInformation(PatientInformation PatientInformation) {
        this.PatientInformation = PatientInformation;
    }

    public void setMedicalHistory(MedicalHistory MedicalHistory) {
        this.MedicalHistory = MedicalHistory;
    }

    public void setAnticipatedCycle(AnticipatedCycle AnticipatedCycle) {
        this.AnticipatedCycle = AnticipatedCycle;
    }

    public void setSpecimenInformation(SpecimenInformation SpecimenInformation) {
        this.SpecimenInformation = SpecimenInformation;
    }

    public void setTestInformation(TestInformation TestInformation) {
        this.TestInformation = TestInformation;
    }

    /**
     * The setter is named setIvfCenterInformation, but the key is still "IVFCenterInformation",
     * taken from the field annotation.
     */
    public void setIvfCenterInformation(IVFCenterInformation IVFCenterInformation) {
        this.IVFCenterInformation = IVFCenterInformation;
    }
}
