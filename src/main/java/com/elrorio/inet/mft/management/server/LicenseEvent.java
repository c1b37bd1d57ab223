/*
 * Event asking bound handlers to supply the current License. dispatch iterates the handlers and
 * returns the same event, so callers chain getLicense. setLicense rejects null and marks the event
 * handled. getLicense returns null if no handler set one.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class LicenseEvent extends Event {

    private License license;

    public LicenseEvent(EventContext eventContext) {
        super(eventContext);
    }

    public License getLicense() {
        return license;
    }

    public void setLicense(License license) {
        Assert.notNull(license);
        this.license = license;
        setHandled();
    }

    public LicenseEvent dispatch(){
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((LogEventHandler)eventHandler).handleLog(this);
    }
}
