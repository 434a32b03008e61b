package com.bravefen.bo.common.release.autoUpdate;

import java.io.Serializable;

/**
 * An application update: the version it installs and its outcome. Saved (Java serialisation) before the restart
 * that installs it, and read back by the restarted application.
 */
public class ApplicationUpdateData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String version;
    private UpdateStatus updateStatus;

    public String getVersion() {
        return version;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

    public UpdateStatus getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(final UpdateStatus updateStatus) {
        this.updateStatus = updateStatus;
    }
}
