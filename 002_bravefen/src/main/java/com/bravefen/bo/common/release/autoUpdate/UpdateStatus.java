package com.bravefen.bo.common.release.autoUpdate;

/**
 * The outcome of an application update, as the restarted application reports it.
 */
public enum UpdateStatus {
    COMPLETED, ABORTED
}
