package com.bravefen.constants;

/**
 * The product that a message of the flutter manager comes from.
 */
public enum ProductCode {
    IMS
}
