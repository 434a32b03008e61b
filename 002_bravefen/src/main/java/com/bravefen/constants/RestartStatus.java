package com.bravefen.constants;

/**
 * How the application came back from a restart, as it is reported with the machine's stats.
 */
public enum RestartStatus {
    SUCCESS
}
