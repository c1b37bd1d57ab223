package com.elrorio.inet.hostkeys;

/**
 * Decides whether a host key may be added to the known hosts.
 */
public interface HostFilter {

    /**
     * Rejects the check (setAccepted(false)) to keep its key out.
     */
    void apply(HostCheck check);
}
