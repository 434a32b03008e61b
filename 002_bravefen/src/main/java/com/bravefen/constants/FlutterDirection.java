package com.bravefen.constants;

/**
 * The direction of a message that the flutter manager carries.
 */
public enum FlutterDirection {
    OUTBOUND
}
