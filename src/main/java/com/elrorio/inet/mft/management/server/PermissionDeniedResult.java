package com.elrorio.inet.mft.management.server;

/** The failure of a service request that the licence or the access rules did not permit. */
public class PermissionDeniedResult extends ManagementException {

    /**
     * Carries no message; the type alone tells the caller why the request failed.
     */
    public PermissionDeniedResult() {
    }
}
