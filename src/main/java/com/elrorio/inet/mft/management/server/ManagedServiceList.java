package com.elrorio.inet.mft.management.server;

/**
 * The terms of the default licence type, the one the server runs under while no licence is
 * installed. Its own terms are not known here: it allows nothing (no domain, account, connection
 * or service type), so that without a licence the licence check refuses.
 */
public class ManagedServiceList implements ServiceCatalogType {

    /**
     * Every limit here is TimeWindow(0, 0), so no domain, account or connection is allowed.
     */
    public TimeWindow getDescriptorLimit() {
        return new TimeWindow(0L, 0L);
    }

    public TimeWindow getDeviceLimit() {
        return new TimeWindow(0L, 0L);
    }

    public TimeWindow getConnectionLimit() {
        return new TimeWindow(0L, 0L);
    }

    public Class[] getServiceTypes() {
        return new Class[0];
    }

    public boolean isConfigChangeAllowed() {
        return false;
    }

    public boolean getOptions() {
        return false;
    }

    public boolean isUiSelectionAllowed() {
        return false;
    }

    public boolean isEmailFileAllowed() {
        return false;
    }

    /**
     * The only true answer here, because for this flag true is the restrictive one.
     */
    public boolean isAppletKeyRestricted() {
        return true;
    }

    /**
     * Refuses every class, null included.
     */
    public boolean isClassAllowed(Class klass) {
        return false;
    }
}
