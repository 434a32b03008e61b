package com.bravefen.bo.ims.config;

/**
 * A tenant's configuration of the Noah files service: where the files of a message are written, and the backup and
 * error folders that the practice database's procedure moves them to.
 */
public class NoahConfig {

    private String filesPath;
    private String backupPath;
    private String errorPath;

    public String getFilesPath() {
        return filesPath;
    }

    public void setFilesPath(final String filesPath) {
        this.filesPath = filesPath;
    }

    public String getBackupPath() {
        return backupPath;
    }

    public void setBackupPath(final String backupPath) {
        this.backupPath = backupPath;
    }

    public String getErrorPath() {
        return errorPath;
    }

    public void setErrorPath(final String errorPath) {
        this.errorPath = errorPath;
    }
}
