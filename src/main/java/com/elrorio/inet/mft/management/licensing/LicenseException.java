package com.elrorio.inet.mft.management.licensing;

import java.io.IOException;

/** A licence file could not be read or its signature does not match its fields. */
public class LicenseException extends IOException {

    /**
     * An IOException, so callers that handle I/O failures also catch it.
     */
    public LicenseException(String message) {
        super(message);
    }
}
