package com.bravefen.constants;

/**
 * Parts of the Pub/Sub topic and subscription names.
 */
public enum PubSubPrefix {
    POOL
}
