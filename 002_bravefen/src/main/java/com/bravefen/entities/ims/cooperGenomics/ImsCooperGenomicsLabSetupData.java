package com.bravefen.entities.ims.cooperGenomics;

/**
 * A lab result of the genomics lab: the path of its file in cloud storage (below the lab files folder) and its TRF.
 */
public class ImsCooperGenomicsLabSetupData {

    private String cloudUploadFilePath;
    private String trfId;

    public String getCloudUploadFilePath() {
        return cloudUploadFilePath;
    }

    public void setCloudUploadFilePath(final String cloudUploadFilePath) {
        this.cloudUploadFilePath = cloudUploadFilePath;
    }

    public String getTrfId() {
        return trfId;
    }

    public void setTrfId(final String trfId) {
        this.trfId = trfId;
    }
}
