/*
 * Presents the web access of an HTTP service descriptor through the ServiceDescriptorSource
 * methods: the host slot returns a fixed string, the type slot lists the HTTP and HTTPS addresses
 * and the key-alias slot lists their ports. Each call reloads ClientOptions from the context and
 * reads its WebConfiguration, so results follow the currently stored options. Port validation
 * reports whether a host and port match either configured web binding. Failures while loading
 * options are caught and turned into a single space or false.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

class HttpServiceEndpoints implements ServiceDescriptorSource {

    private final EventContext context;
    private final HttpServiceDescriptor descriptor;

    /**
     * Display fragments used by index in the getters: 0 is the host text, 1 goes before the HTTP
     * entry, 2 separates two entries, 3 goes before the HTTPS entry and 4 replaces the value of a
     * disabled protocol.
     */
    private static final String strings[] = {
        HttpServiceEndpoints.decodeString(HttpServiceEndpoints.toCharBuffer("")), HttpServiceEndpoints.decodeString(HttpServiceEndpoints.toCharBuffer("")), HttpServiceEndpoints.decodeString(HttpServiceEndpoints.toCharBuffer("")), HttpServiceEndpoints.decodeString(HttpServiceEndpoints.toCharBuffer("")), HttpServiceEndpoints.decodeString(HttpServiceEndpoints.toCharBuffer(""))
    };
    

    public HttpServiceEndpoints(EventContext context, HttpServiceDescriptor descriptor) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }


    public String getHost() {
        return strings[0];
    }

    /**
     * Builds text only for protocols the descriptor allows. With both allowed, HTTP enabled and
     * HTTPS disabled, the result is strings[1] + HTTP address + strings[2] + strings[3] +
     * strings[4]. The separator is added only after earlier text, so an HTTPS-only descriptor
     * starts with strings[3], and with neither allowed the result is empty.
     */
    public String getType() {
        try {
            ClientOptions options = ClientOptions.loadFromOptions(context);
            WebConfiguration webConfiguration = options.getWebConfiguration();
            StringBuffer buffer = new StringBuffer();
            if (descriptor.getHttpAllowed()) {
                buffer.append(strings[1]);
                buffer.append(webConfiguration.getHttpEnabled() ? webConfiguration.getHttpAddress() : strings[4]);
            }
            if (descriptor.getHttpsAllowed()) {
                buffer.append(buffer.length() > 0 ?
                    strings[2] : "");
                buffer.append(strings[3]);
                buffer.append(webConfiguration.getHttpsEnabled() ? webConfiguration.getHttpsAddress() : strings[4]);
            }
            return buffer.toString();
        }
        catch(Throwable exception) {
            return " ";
        }
    }

    /**
     * Same layout as getType but with port numbers instead of addresses, and a disabled protocol
     * shows strings[4] rather than its configured port.
     */
    public String getKeyAlias() {
        try {
            ClientOptions options = ClientOptions.loadFromOptions(context);
            WebConfiguration webConfiguration = options.getWebConfiguration();
            StringBuffer buffer = new StringBuffer();
            if (descriptor.getHttpAllowed()) {
                buffer.append(strings[1]);
                buffer.append(webConfiguration.getHttpEnabled() ? Integer.toString(webConfiguration.getHttpPort()) : strings[4]);
            }
            if (descriptor.getHttpsAllowed()) {
                buffer.append(buffer.length() > 0 ? strings[2] : "");
                buffer.append(strings[3]);
                buffer.append(webConfiguration.getHttpsEnabled() ? Integer.toString(webConfiguration.getHttpsPort()) : strings[4]);
            }
            return buffer.toString();
        }
        catch(Throwable exception) {
            return " ";
        }
    }

    public String getName() {
        return "";
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * No host is ever accepted by this source.
     */
    public boolean validateHost(String host) {
        return false;
    }

    /**
     * True when the host and port match the configured HTTP binding or the HTTPS binding, whether
     * or not those protocols are enabled or allowed by the descriptor. Any failure gives false.
     */
    public boolean validatePort(String host, int port) {
        try {
            ClientOptions options = ClientOptions.loadFromOptions(context);
            WebConfiguration webConfiguration = options.getWebConfiguration();
            return InetTools.sameBinding(host, port, webConfiguration.getHttpAddress(), webConfiguration.getHttpPort()) ||
                InetTools.sameBinding(host, port, webConfiguration.getHttpsAddress(), webConfiguration.getHttpsPort());
        }
        catch(Throwable exception) {
            return false;
        }
    }


    private static char[] toCharBuffer(String encoded) {
        char[] buffer = encoded.toCharArray();
        if (buffer.length == 1) {
            buffer[0] ^= 34;
        }
        return buffer;
    }

    // XOR-decodes an encoded string constant
    private static String decodeString(final char[] buffer) {
        for (int i = 0, I = buffer.length; i < I; ++i) {
            final char[] b = buffer;
            final int offset = i;
            b[offset] ^= i % 5 == 0 ? 91 : i % 5 == 1 ? 80 : i % 5 == 2 ? 61 : i % 5 == 3 ? 25 : 34;
        }
        return new String(buffer).intern();
    }


}
