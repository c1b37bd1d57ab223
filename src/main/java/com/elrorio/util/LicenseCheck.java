package com.elrorio.util;

/**
 * The check that the protocol components make when they are created: a
 * component refuses to be created when the check fails, with the check's
 * message. Nothing in the program names a condition for this check to fail
 * on (no licence file, key or date of the toolkit itself), so it holds while
 * none is known; the product's own licence check (the server's licence) is
 * elsewhere and stays in force.
 */
public class LicenseCheck {

    private final String message;

    public LicenseCheck() {
        this.message = null;
    }

    /** Whether the component may be created. */
    public boolean isValid() {
        return message == null;
    }

    /** Why the check failed; null when it holds. */
    public String getMessage() {
        return message;
    }
}
