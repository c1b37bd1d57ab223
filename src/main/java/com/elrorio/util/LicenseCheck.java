package com.elrorio.util;

/**
 * The licence check that the protocol components make when they are created:
 * a component refuses to be created when the check fails, with the check's
 * message. No licence of these components is installed with the program and
 * none is made for it, so the check stays in force and fails.
 */
public class LicenseCheck {

    /**
     * Always set by the constructor, so every check, subclasses included, fails.
     */
    private final String message;

    public LicenseCheck() {
        this.message = "no licence is installed for this component";
    }

    /** Whether the component may be created. */
    public boolean isValid() {
        // Holds only with no message, which never happens here.
        return message == null;
    }

    /** Why the check failed; null when it holds. */
    public String getMessage() {
        return message;
    }
}
