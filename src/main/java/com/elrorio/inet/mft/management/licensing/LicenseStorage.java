package com.elrorio.inet.mft.management.licensing;

import java.io.IOException;

/** Where a licence is kept. */
public interface LicenseStorage {

    void write(License license) throws IOException;

    /**
     * Declared to throw IOException, which covers LicenseException for a bad licence.
     */
    License read() throws IOException;
}
