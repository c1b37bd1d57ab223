package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.InetComponent;
import com.elrorio.util.Assert;

final class ComponentSettings implements Checkable {

    private final InetComponent component;
    private final boolean enabled;

    public ComponentSettings(InetComponent delegate, boolean enabled) {
        Assert.notNull(delegate);
        this.component = delegate;
        this.enabled = enabled;
    }

    public InetComponent getValue() {
        return component;
    }

    public boolean isReady() {
        return enabled;
    }

}
