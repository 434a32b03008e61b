package com.bravefen.bo.ims.config;

/**
 * One MLLP listener of the MTHL7 service: the address and port it binds, the segments that a received message must
 * hold (ORC, OBR, PID), and the folders and extensions of the files that accepted and rejected messages are written
 * to.
 */
public class MtHl7ListenerConfiguration {

    private String localIPAddress;
    private String port;
    private Boolean orcCheck;
    private boolean obrCheck;
    private Boolean pidSegment;
    private String downloadPath;
    private String downloadFileExt;
    private String errorPath;
    private String errorFileExt;

    public String getLocalIPAddress() {
        return localIPAddress;
    }

    public void setLocalIPAddress(final String localIPAddress) {
        this.localIPAddress = localIPAddress;
    }

    public String getPort() {
        return port;
    }

    public void setPort(final String port) {
        this.port = port;
    }

    public Boolean getOrcCheck() {
        return orcCheck;
    }

    public void setOrcCheck(final Boolean orcCheck) {
        this.orcCheck = orcCheck;
    }

    public boolean isObrCheck() {
        return obrCheck;
    }

    public void setObrCheck(final boolean obrCheck) {
        this.obrCheck = obrCheck;
    }

    public Boolean getPidSegment() {
        return pidSegment;
    }

    public void setPidSegment(final Boolean pidSegment) {
        this.pidSegment = pidSegment;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(final String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getDownloadFileExt() {
        return downloadFileExt;
    }

    public void setDownloadFileExt(final String downloadFileExt) {
        this.downloadFileExt = downloadFileExt;
    }

    public String getErrorPath() {
        return errorPath;
    }

    public void setErrorPath(final String errorPath) {
        this.errorPath = errorPath;
    }

    public String getErrorFileExt() {
        return errorFileExt;
    }

    public void setErrorFileExt(final String errorFileExt) {
        this.errorFileExt = errorFileExt;
    }
}
