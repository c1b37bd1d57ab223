package com.elrorio.inet.mft.management.server;

/**
 * The terms of a licence type: its limits on domains, accounts and connections, the
 * services it allows, and the features it allows.
 */
public interface ServiceCatalogType {

    /** @return the limit on domains */
    TimeWindow getDescriptorLimit();

    /** @return the limit on the accounts of a domain */
    TimeWindow getDeviceLimit();

    /** @return the limit on concurrent connections */
    TimeWindow getConnectionLimit();

    /** @return the service descriptor classes allowed */
    Class[] getServiceTypes();

    boolean isConfigChangeAllowed();

    /** @return whether account quotas are allowed */
    boolean getOptions();

    boolean isUiSelectionAllowed();

    boolean isEmailFileAllowed();

    /**
     * Unlike the other flags, true here means restricted; the default licence type answers true.
     */
    boolean isAppletKeyRestricted();

    /** @return whether the given program class may run */
    boolean isClassAllowed(Class klass);
}
