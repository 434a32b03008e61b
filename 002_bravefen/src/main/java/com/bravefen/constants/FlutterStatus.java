package com.bravefen.constants;

/**
 * The outcome that a feedback reports to the flutter manager.
 */
public enum FlutterStatus {
    SUCCESS, FAILURE
}
