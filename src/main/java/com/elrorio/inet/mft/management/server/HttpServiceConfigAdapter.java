/*
 * Serves an HTTP service in both directions. As importer it answers the HTTP and HTTPS flags from
 * the service descriptor and every other setting from the server's HTTP configuration. As exporter
 * it writes the flags the service reports back into that same descriptor, which the caller then
 * reads through getDescriptor.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.AutoLogoutTimeout;
import com.elrorio.inet.mft.management.descriptors.HttpConfiguration;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.transport.web.storage.HttpService;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands an HTTP service its settings (the service descriptor's and the server's HTTP
 * configuration's) and takes back the ones the service reports into a descriptor.
 */
final class HttpServiceConfigAdapter implements HttpService.Importer, HttpService.Exporter {

    private final HttpConfiguration configuration;
    private final HttpServiceDescriptor descriptor;

    /**
     * Both arguments are checked non-null here, so an adapter made this way can answer every
     * getter.
     */
    public static HttpServiceConfigAdapter create(HttpConfiguration configuration, HttpServiceDescriptor descriptor) {
        Assert.notNull(configuration);
        Assert.notNull(descriptor);
        return new HttpServiceConfigAdapter(configuration, descriptor);
    }

    /**
     * Builds an adapter with no HTTP configuration and a fresh descriptor. The
     * configuration-backed getters dereference the configuration field, so on this adapter only
     * the flag methods and getDescriptor can be called.
     */
    public static HttpServiceConfigAdapter createDefault() {
        return new HttpServiceConfigAdapter(null, new HttpServiceDescriptor());
    }

    private HttpServiceConfigAdapter(HttpConfiguration configuration, HttpServiceDescriptor descriptor) {
        this.configuration = configuration;
        this.descriptor = descriptor;
    }

    public HttpServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public boolean getHttpAllowed() {
        return descriptor.getHttpAllowed();
    }

    /**
     * Writes into the held descriptor, so a value the service exports shows up in getDescriptor.
     */
    public void setHttpAllowed(boolean httpAllowed) {
        descriptor.setHttpAllowed(httpAllowed);
    }

    public boolean getHttpsAllowed() {
        return descriptor.getHttpsAllowed();
    }

    public void setHttpsAllowed(boolean httpsAllowed) {
        descriptor.setHttpsAllowed(httpsAllowed);
    }

    /**
     * Read straight from the configuration on each call; nothing is cached here.
     */
    public String getRedirectionUrl() {
        return configuration.getRedirectionUrl();
    }

    public boolean getShowLoginInfo() {
        return configuration.getShowLoginInfo();
    }

    public boolean getShowAccountLink() {
        return configuration.getShowAccountLink();
    }

    public boolean getShowButtonsShortcuts() {
        return configuration.getShowButtonsShortcuts();
    }

    public boolean getShowTransferType() {
        return configuration.getShowTransferType();
    }

    public long getConnectionTimeout() {
        return configuration.getConnectionTimeout();
    }

    /**
     * Builds a new map on each call, keying each language's properties by its tag. With duplicate
     * tags the later array entry replaces the earlier one, and an empty array gives an empty map.
     */
    public Map getLanguages() {
        Map languages = new HashMap();
        TaggedProperties[] properties = configuration.getLanguages();
        for (int i = 0; i < properties.length; i++) {
            languages.put(properties[i].getTag(), properties[i]);
        }
        return languages;
    }

    /**
     * Returns a new single-entry map on each call, holding the configured logo bytes under the
     * LOGO_PIC key.
     */
    public Map getIcons() {
        Map icons = new HashMap();
        icons.put(HttpConfiguration.LOGO_PIC, configuration.getLogoBytes());
        return icons;
    }

    public AutoLogoutTimeout getAutoLogoutTimeout() {
        return configuration.getAutoLogoutTimeout();
    }
}
