/*
 * Immutable pairing of a non-null CipherFactory with an enabled flag, exposed through the
 * Checkable contract, where isReady reports that flag.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.CipherFactory;
import com.elrorio.util.Assert;

final class ServiceSettings implements Checkable {

    private final CipherFactory value;
    private final boolean enabled;

    public ServiceSettings(CipherFactory delegate, boolean enabled) {
        // A null delegate is rejected here, so getValue never returns null.
        Assert.notNull(delegate);
        this.value = delegate;
        this.enabled = enabled;
    }

    public CipherFactory getValue() {
        return value;
    }

    public boolean isReady() {
        return enabled;
    }

}
