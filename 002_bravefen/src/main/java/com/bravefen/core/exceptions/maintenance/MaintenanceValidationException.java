/*
 * Checked exception with a message, thrown by MachineHealth.fetchMacAddress.
 */
package com.bravefen.core.exceptions.maintenance;

public class MaintenanceValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    public MaintenanceValidationException(final String message) {
        super(message);
    }
}
