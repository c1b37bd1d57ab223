/*
 * Carries a licence to every bound licence rule, any of which may deny it; check reports a denial
 * by throwing.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

/** Asks the licence rules whether a licence may be used here; any rule may deny it. */
public class LicensePermissionRequest extends PermissionRequest {

    public static int counter;

    private final License license;

    public LicensePermissionRequest(EventContext context, License license) {
        super(context);
        Assert.notNull(license);
        this.license = license;
    }

    public License getLicense() {
        return license;
    }

    /**
     * Runs all handlers first, then throws PermissionException if any denied; returns this for
     * chaining.
     */
    public LicensePermissionRequest check() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    /**
     * Each handler bound for this event is cast to HostAccessRule, so binding any other type fails
     * with ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((HostAccessRule) handler).checkLicense(this);
    }
}
