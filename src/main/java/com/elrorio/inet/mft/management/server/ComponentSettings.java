/*
 * Immutable pairing of a non-null KeyExchangeFactory with an enabled flag, exposed through the
 * Checkable contract, where isReady reports that flag.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.KeyExchangeFactory;
import com.elrorio.util.Assert;

final class ComponentSettings implements Checkable {

    private final KeyExchangeFactory component;
    private final boolean enabled;

    public ComponentSettings(KeyExchangeFactory delegate, boolean enabled) {
        // A null delegate is rejected here, so getValue never returns null.
        Assert.notNull(delegate);
        this.component = delegate;
        this.enabled = enabled;
    }

    public KeyExchangeFactory getValue() {
        return component;
    }

    public boolean isReady() {
        return enabled;
    }

}
