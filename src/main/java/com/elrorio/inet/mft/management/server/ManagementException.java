/*
 * Checked exception for management failures that offers the four standard Exception constructors.
 * AccessRulesService wraps unexpected failures in it in onSet.
 */
package com.elrorio.inet.mft.management.server;

public class ManagementException extends Exception {
    public static boolean enabled;

    public ManagementException() {
    }

    public ManagementException(String message) {
        super(message);
    }

    public ManagementException(Throwable cause) {
        super(cause);
    }

    public ManagementException(String message, Throwable cause) {
        super(message, cause);
    }
}
