package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/** A rule of the licence check: denies a {@link LicensePermissionRequest} whose licence it does not accept. */
public interface HostAccessRule extends EventHandler {

    /**
     * Each bound rule is called once when LicensePermissionRequest.check() runs.
     */
    void checkLicense(LicensePermissionRequest request);
}
