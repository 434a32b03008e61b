package com.bravefen.bo.ims.labSetup;

/**
 * A lab setup, kept by the service manager under its file id and mirrored to Firebase.
 */
public class LabSetupData {

    private String fileId;
    private Boolean isTenantPoolRestarted;

    public String getFileId() {
        return fileId;
    }

    public Boolean getIsTenantPoolRestarted() {
        return isTenantPoolRestarted;
    }

    public void setIsTenantPoolRestarted(final Boolean isTenantPoolRestarted) {
        this.isTenantPoolRestarted = isTenantPoolRestarted;
    }
}
