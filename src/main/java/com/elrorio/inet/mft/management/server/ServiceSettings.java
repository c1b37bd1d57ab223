package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.InetService;
import com.elrorio.util.Assert;

final class ServiceSettings implements Checkable {

    private final InetService value;
    private final boolean enabled;

    public ServiceSettings(InetService delegate, boolean enabled) {
        Assert.notNull(delegate);
        this.value = delegate;
        this.enabled = enabled;
    }

    public InetService getValue() {
        return value;
    }

    public boolean isReady() {
        return enabled;
    }

}
