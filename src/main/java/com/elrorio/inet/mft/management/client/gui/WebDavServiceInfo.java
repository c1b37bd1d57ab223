/*
 * Describes a WebDAV service descriptor to the service list through ServiceDescriptorSource. The
 * host text is fixed. The type and key-alias texts list the HTTP and HTTPS addresses or ports from
 * the client's stored web configuration, for whichever protocols the descriptor allows.
 * validatePort checks a host and port against those two bindings. Every method that reads the web
 * configuration loads the options again on each call and turns any failure into a fallback value.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

class WebDavServiceInfo implements ServiceDescriptorSource
{

    //region Members

    private final EventContext context;
    private final WebDavServiceDescriptor descriptor;

    //endregion

    //region Constants

    private static final String[] strings = new String[] {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    //endregion

    //region Constructor

    public WebDavServiceInfo(EventContext context, WebDavServiceDescriptor descriptor)
    {
        // Both arguments are required, because every lookup below uses the context and the
        // descriptor.
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    //endregion

    //region ServiceDescriptorSource Implementation

    public String getName()
    {
        return "";
    }

    public String getHost()
    {
        // The same strings[4] is returned for every descriptor.
        return strings[4];
    }

    public String getType()
    {
        try
        {
            // The options are loaded on each call, so the text follows the current stored web
            // configuration.
            WebConfiguration configuration = ClientOptions.loadFromOptions(context).getWebConfiguration();
            StringBuffer buffer = new StringBuffer();

            // With HTTP allowed and enabled, the text starts with strings[0] followed by the HTTP
            // address. If HTTP is allowed but not enabled, strings[3] takes the address's place.
            if (descriptor.getHttpAllowed())
            {
                buffer.append(strings[0])
                    .append(configuration.getHttpEnabled() ? configuration.getHttpAddress() : strings[3]);

            }

            if (descriptor.getHttpsAllowed())
            {
                // strings[2] goes in only when an HTTP part came first. With both protocols
                // allowed, the result reads strings[0], address, strings[2], strings[1], address.
                // With only HTTPS allowed, it starts directly at strings[1].
                buffer.append(buffer.length() > 0 ? strings[2] : "");
                buffer.append(strings[1])
                    .append(configuration.getHttpsEnabled() ? configuration.getHttpsAddress() : strings[3]);
            }

            return buffer.toString();
        }
        catch (Throwable ex)
        {
            // A failure while loading options yields a single space instead of an exception.
            return " ";
        }
    }

    public String getKeyAlias()
    {
        try
        {
            WebConfiguration configuration = ClientOptions.loadFromOptions(context).getWebConfiguration();
            StringBuffer buffer = new StringBuffer();

            if (descriptor.getHttpAllowed())
            {
                // The layout matches getType, with ports in place of addresses. Port 8080 is
                // written by Integer.toString as "8080".
                buffer.append(strings[0])
                    .append(configuration.getHttpEnabled() ? Integer.toString(configuration.getHttpPort()) : strings[3]);

            }

            if (descriptor.getHttpsAllowed())
            {
                buffer.append(buffer.length() > 0 ? strings[2] : "");
                buffer.append(strings[1])
                    .append(configuration.getHttpsEnabled() ? Integer.toString(configuration.getHttpsPort()) : strings[3]);
            }

            return buffer.toString();
        }
        catch (Throwable ex)
        {
             // As in getType, a failure gives a single space.
             return " ";
        }
    }

    public ServiceDescriptor getDescriptor()
    {
        return descriptor;
    }

    public boolean validateHost(String address)
    {
        // Returns false for every address.
        return false;
    }

    public boolean validatePort(String host, int port)
    {
        try
        {
            WebConfiguration conf = ClientOptions.loadFromOptions(context).getWebConfiguration();
            // True when the host and port share a binding with either the HTTP or the HTTPS
            // address and port. Both are checked whatever their enabled flags say.
            return InetTools.sameBinding(host, port, conf.getHttpAddress(), conf.getHttpPort()) ||
                InetTools.sameBinding(host, port, conf.getHttpsAddress(), conf.getHttpsPort());
        }
        catch (Throwable ex)
        {
            // If the options cannot be loaded, the port is reported as not matching.
            return false;
        }
    }

    //endregion

    //region String decoding

    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();

        // A one-character string has its character XORed with 0x3c. Other lengths pass through
        // unchanged.
        if (chars.length == 1)
        {
            chars[0] ^= 0x3c;
        }

        return chars;
    }

    private static String decode(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;

            // The keys by index modulo 5 are 75, 29, 67, 38, 60. Index 8 gives 8 % 5 = 3, so its
            // key is 38.
            switch (i % 5)
            {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 60;
                    break;
            }

            chars[i] = (char)(chars[i] ^ key);
        }

        // The chars are changed in place, and intern makes equal results share one instance.
        return new String(chars).intern();
    }

    //endregion

}
