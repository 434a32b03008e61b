/*
 * Sort direction constants, ascending or descending, with no data attached.
 */
package com.bravefen.core.enumerations;

public enum OrderEnum {
    ASC, DESC;
}
