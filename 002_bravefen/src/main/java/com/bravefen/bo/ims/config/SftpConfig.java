/*
 * Describes one SFTP server as a mutable bean, with nested lists of download and upload folder
 * settings that share its connection and cron. The getters hand back the stored objects
 * themselves, so the lists and the metadata map are shared with whoever set them.
 */
package com.bravefen.bo.ims.config;

import java.util.List;
import java.util.Map;

/**
 * One SFTP server of a tenant: its address, its login (a password, or a private key with privateKeyConnection; both
 * as the service manager stores them), the Quartz cron of its routes, and its download and upload folders.
 * Metadata: stepwise, the Camel sftp option (default true).
 */
public class SftpConfig {

    /**
     * A Boolean wrapper, so null when never set, which is distinct from false. Unboxing a null
     * value throws NullPointerException.
     */
    private Boolean isConfigActive;
    /**
     * A primitive, so it is false until it is set. The password and privateKey fields both stay on
     * the object whichever login mode is chosen.
     */
    private boolean privateKeyConnection;
    private String serverIp;
    /**
     * Held as text. Nothing here checks that it is numeric or that it lies between 1 and 65535.
     */
    private String port;
    private String username;
    private String password;
    private String privateKey;
    private String cron;
    /**
     * May be null or lack a key. The stepwise default of true is not applied in this class, so a
     * reader of this map has to supply that default when the key is absent.
     */
    private Map<String, String> metadata;
    /**
     * Null until set, not an empty list; a caller iterating it must check for null first.
     */
    private List<SftpDownloadConfig> sftpDownloadConfigs;
    /**
     * Same rule as the download list: null until set, so check before iterating.
     */
    private List<SftpUploadConfig> sftpUploadConfigs;

    public Boolean getIsConfigActive() {
        return isConfigActive;
    }

    public void setIsConfigActive(final Boolean isConfigActive) {
        this.isConfigActive = isConfigActive;
    }

    public boolean isPrivateKeyConnection() {
        return privateKeyConnection;
    }

    public void setPrivateKeyConnection(final boolean privateKeyConnection) {
        this.privateKeyConnection = privateKeyConnection;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(final String serverIp) {
        this.serverIp = serverIp;
    }

    public String getPort() {
        return port;
    }

    public void setPort(final String port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(final String privateKey) {
        this.privateKey = privateKey;
    }

    public String getCron() {
        return cron;
    }

    public void setCron(final String cron) {
        this.cron = cron;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public void setMetadata(final Map<String, String> metadata) {
        this.metadata = metadata;
    }

    public List<SftpDownloadConfig> getSftpDownloadConfigs() {
        return sftpDownloadConfigs;
    }

    public void setSftpDownloadConfigs(final List<SftpDownloadConfig> sftpDownloadConfigs) {
        this.sftpDownloadConfigs = sftpDownloadConfigs;
    }

    public List<SftpUploadConfig> getSftpUploadConfigs() {
        return sftpUploadConfigs;
    }

    public void setSftpUploadConfigs(final List<SftpUploadConfig> sftpUploadConfigs) {
        this.sftpUploadConfigs = sftpUploadConfigs;
    }
}
