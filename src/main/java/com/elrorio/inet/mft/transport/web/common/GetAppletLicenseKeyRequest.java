package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.Request;

/**
 * Asks the licence for the key that the applet pages hand to the applet; it stays null when the
 * licence gives none.
 */
public class GetAppletLicenseKeyRequest extends Request {
    private String licenseKey;

    public GetAppletLicenseKeyRequest(EventContext context) {
        super(context);
    }

    public GetAppletLicenseKeyRequest fire() {
        iterateHandlers();
        return this;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        // Does not call setHandled, unlike the image and resources requests; the last value set is
        // the one returned.
        this.licenseKey = licenseKey;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(GetAppletLicenseKeyRequest request);
    }
}
