/*
 * Plain bean carrying five embryo-sample strings: tube sample, stage, grade, comments and external
 * system id. These are fields that BiopsySampleInformation also holds; its two cell fields and its
 * control field are left out. The class has no Jackson annotations, so unlike
 * BiopsySampleInformation nothing here ties it to capitalized JSON keys.
 */
package com.bravefen.client.ims.cooperlabsetup.bo.biopsy;

public class ImsBiopsyEmbryoInformation {
    private String TubeSample;
    private String SampleStage;
    private String EmbryoGrade;
    /**
     * Only this field starts with a lower-case letter. Its accessors are still getComments and
     * setComments, so the difference is invisible to callers.
     */
    private String comments;
    private String ExternalSystemId;

    // Getter Methods

    public String getTubeSample() {
        return TubeSample;
    }

    public String getSampleStage() {
        return SampleStage;
    }

    public String getEmbryoGrade() {
        return EmbryoGrade;
    }

    public String getComments() {
        return comments;
    }

    public String getExternalSystemId() {
        return ExternalSystemId;
    }

    // Setter Methods

    public void setTubeSample(String TubeSample) {
        this.TubeSample = TubeSample;
    }

    public void setSampleStage(String SampleStage) {
        this.SampleStage = SampleStage;
    }

    public void setEmbryoGrade(String EmbryoGrade) {
        this.EmbryoGrade = EmbryoGrade;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setExternalSystemId(String ExternalSystemId) {
        this.ExternalSystemId = ExternalSystemId;
    }

    public ImsBiopsyEmbryoInformation() {
    }

    public ImsBiopsyEmbryoInformation(String TubeSample, String sampleStage, String embryoGrade, String comments, String externalSystemId) {
        this.TubeSample = TubeSample;
        this.SampleStage = sampleStage;
        this.EmbryoGrade = embryoGrade;
        this.comments = comments;
        this.ExternalSystemId = externalSystemId;
    }
}
