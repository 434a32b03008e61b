/*
 * Describes one biopsied sample as eight free-text strings bound to JSON keys spelled exactly as
 * in the @JsonProperty annotations, e.g. {"TubeSample":"T1"}. Jackson creates the object with the
 * no-argument constructor and then calls the annotated setter for each key that is present. Keys
 * missing from the input leave their fields null. The eight-argument constructor fills the same
 * fields for code that builds an instance directly.
 */
package com.bravefen.client.ims.cooperlabsetup.bo.biopsy;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BiopsySampleInformation {
    /**
     * Each property has the same key on its field and on its setter; changing one annotation
     * without the other would split that property across two JSON names.
     */
    @JsonProperty("TubeSample")
    private String TubeSample;
    @JsonProperty("SampleStage")
    private String SampleStage;
    @JsonProperty("CellsBiopsied")
    private String CellsBiopsied;
    @JsonProperty("CellsVisualizedInTube")
    private String CellsVisualizedInTube;
    @JsonProperty("EmbryoGrade")
    private String EmbryoGrade;
    @JsonProperty("CellOrNegativeControl")
    private String CellOrNegativeControl;
    @JsonProperty("Comments")
    private String Comments;
    @JsonProperty("ExternalSystemId")
    private String ExternalSystemId;

    // Getter Methods

    public String getTubeSample() {
        return TubeSample;
    }

    public String getSampleStage() {
        return SampleStage;
    }

    public String getCellsBiopsied() {
        return CellsBiopsied;
    }

    public String getCellsVisualizedInTube() {
        return CellsVisualizedInTube;
    }

    public String getEmbryoGrade() {
        return EmbryoGrade;
    }

    public String getCellOrNegativeControl() {
        return CellOrNegativeControl;
    }

    public String getComments() {
        return Comments;
    }

    public String getExternalSystemId() {
        return ExternalSystemId;
    }

    // Setter Methods
    @JsonProperty("TubeSample")
    public void setTubeSample(String TubeSample) {
        this.TubeSample = TubeSample;
    }
    @JsonProperty("SampleStage")
    public void setSampleStage(String SampleStage) {
        this.SampleStage = SampleStage;
    }
    @JsonProperty("CellsBiopsied")
    public void setCellsBiopsied(String CellsBiopsied) {
        this.CellsBiopsied = CellsBiopsied;
    }
    @JsonProperty("CellsVisualizedInTube")
    public void setCellsVisualizedInTube(String CellsVisualizedInTube) {
        this.CellsVisualizedInTube = CellsVisualizedInTube;
    }
    @JsonProperty("EmbryoGrade")
    public void setEmbryoGrade(String EmbryoGrade) {
        this.EmbryoGrade = EmbryoGrade;
    }
    @JsonProperty("CellOrNegativeControl")
    public void setCellOrNegativeControl(String CellOrNegativeControl) {
        this.CellOrNegativeControl = CellOrNegativeControl;
    }
    @JsonProperty("Comments")
    public void setComments(String Comments) {
        this.Comments = Comments;
    }
    @JsonProperty("ExternalSystemId")
    public void setExternalSystemId(String ExternalSystemId) {
        this.ExternalSystemId = ExternalSystemId;
    }

    /**
     * Jackson creates the instance here. The other constructor has no creator annotation, so
     * removing this one breaks deserialization.
     */
    public BiopsySampleInformation() {
    }

    /**
     * All eight parameters are strings, so arguments passed in the wrong order still compile; they
     * follow field order, from tube sample to external system id.
     */
    public BiopsySampleInformation(String TubeSample, String sampleStage, String cellsBiopsied,
                                   String cellsVisualizedInTube, String embryoGrade, String cellOrNegativeControl,
                                   String comments, String externalSystemId) {
        // The first parameter has the same name as the field and shadows it, so the this. prefix
        // is what stores it in the field.
        this.TubeSample = TubeSample;
        this.SampleStage = sampleStage;
        this.CellsBiopsied = cellsBiopsied;
        this.CellsVisualizedInTube = cellsVisualizedInTube;
        this.EmbryoGrade = embryoGrade;
        this.CellOrNegativeControl = cellOrNegativeControl;
        this.Comments = comments;
        this.ExternalSystemId = externalSystemId;
    }
}
