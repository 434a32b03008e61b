package com.bravefen.core.email.constants;

/**
 * Mailbox folders that are read.
 */
public enum EmailFolder {
    INBOX
}
