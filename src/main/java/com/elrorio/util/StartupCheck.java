package com.elrorio.util;

/**
 * The components' check under another name: see {@link LicenseCheck}.
 */
public class StartupCheck extends LicenseCheck {

    /** Whether the component may be created. */
    public boolean passed() {
        // Same answer as isValid().
        return isValid();
    }
}
