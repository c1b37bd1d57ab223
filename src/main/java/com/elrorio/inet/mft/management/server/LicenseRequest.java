package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Asks for the installed licence; without one the given default licence stands. */
public class LicenseRequest extends Event {

    private final License defaultLicense;
    private License license;

    public LicenseRequest(EventContext context, License defaultLicense) {
        super(context);
        Assert.notNull(defaultLicense);
        this.defaultLicense = defaultLicense;
    }

    /** @return the installed licence if a handler gave one, else the default licence */
    public License getLicense() {
        return license != null ? license : defaultLicense;
    }

    public void setLicense(License license) {
        // A null licence is rejected. Giving a licence also marks the request handled.
        Assert.notNull(license);
        this.license = license;
        setHandled();
    }

    /**
     * Read getLicense on the returned request after the handlers have run.
     */
    public LicenseRequest dispatch() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ConfigurationEventListener) handler).onConfigurationEvent(this);
    }
}
