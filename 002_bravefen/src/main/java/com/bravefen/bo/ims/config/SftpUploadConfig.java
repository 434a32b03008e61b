package com.bravefen.bo.ims.config;

import java.util.Map;

/**
 * One folder uploaded to an SFTP server: the files ending in the file pattern in the send path of the document
 * server go to the upload path on the server, and are then moved to a dated folder under the backup path, or to the
 * error path when the upload fails. Metadata: readLock, the read-lock check interval in ms.
 */
public class SftpUploadConfig {

    private String sendPath;
    private String uploadPath;
    private String filePattern;
    private String errorPath;
    private String backupPath;
    private Map<String, String> metadata;

    public String getSendPath() {
        return sendPath;
    }

    public void setSendPath(final String sendPath) {
        this.sendPath = sendPath;
    }

    public String getUploadPath() {
        return uploadPath;
    }

    public void setUploadPath(final String uploadPath) {
        this.uploadPath = uploadPath;
    }

    public String getFilePattern() {
        return filePattern;
    }

    public void setFilePattern(final String filePattern) {
        this.filePattern = filePattern;
    }

    public String getErrorPath() {
        return errorPath;
    }

    public void setErrorPath(final String errorPath) {
        this.errorPath = errorPath;
    }

    public String getBackupPath() {
        return backupPath;
    }

    public void setBackupPath(final String backupPath) {
        this.backupPath = backupPath;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public void setMetadata(final Map<String, String> metadata) {
        this.metadata = metadata;
    }
}
