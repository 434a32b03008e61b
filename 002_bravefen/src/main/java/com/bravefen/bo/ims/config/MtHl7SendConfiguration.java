package com.bravefen.bo.ims.config;

import java.util.Map;

/**
 * One send folder of the MTHL7 service: its HL7 files (ending in the file pattern) are sent to the MLLP peer at
 * ipAddress:port and moved to the backup path, or to the error path when sending fails; with isBidirectional the
 * peer's acknowledgement is written to the result path. Metadata: readLock, the read-lock check interval in ms.
 */
public class MtHl7SendConfiguration {

    private String sourcePath;
    private String filePattern;
    private String backupPath;
    private String errorPath;
    private String resultPath;
    private String ipAddress;
    private String port;
    private Boolean isBidirectional;
    private Map<String, String> metadata;

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(final String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getFilePattern() {
        return filePattern;
    }

    public void setFilePattern(final String filePattern) {
        this.filePattern = filePattern;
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

    public String getResultPath() {
        return resultPath;
    }

    public void setResultPath(final String resultPath) {
        this.resultPath = resultPath;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(final String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getPort() {
        return port;
    }

    public void setPort(final String port) {
        this.port = port;
    }

    public Boolean getIsBidirectional() {
        return isBidirectional;
    }

    public void setIsBidirectional(final Boolean isBidirectional) {
        this.isBidirectional = isBidirectional;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public void setMetadata(final Map<String, String> metadata) {
        this.metadata = metadata;
    }
}
