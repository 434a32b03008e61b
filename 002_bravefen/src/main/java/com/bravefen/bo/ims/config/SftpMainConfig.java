package com.bravefen.bo.ims.config;

import java.util.List;

/**
 * A tenant's SFTP service: the SFTP servers that it exchanges files with.
 */
public class SftpMainConfig {

    private List<SftpConfig> sftpConfigs;

    public List<SftpConfig> getSftpConfigs() {
        return sftpConfigs;
    }

    public void setSftpConfigs(final List<SftpConfig> sftpConfigs) {
        this.sftpConfigs = sftpConfigs;
    }
}
