/*
 * Exposes an SftpServiceDescriptor through ServiceDescriptorSource as strings, and compares host
 * or host/port candidates with it. Each getter's value is set by its body rather than its name, so
 * check the method before relying on it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

class SftpServiceView
    implements ServiceDescriptorSource
{

    private final SftpServiceDescriptor descriptor;
    private static final String strings[] = {
        decodeString(decodeChars("")), decodeString(decodeChars(""))
    };

    public SftpServiceView(SftpServiceDescriptor descriptor)
    {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getHost()
    {
        // Returns a fixed string built at class load, not a field of the descriptor.
        return strings[1];
    }

    public String getType()
    {
        // Returns the descriptor's host.
        return descriptor.getHost();
    }

    public String getKeyAlias()
    {
        // Returns the port as decimal text; for example, port 22 gives "22".
        return Integer.toString(descriptor.getPort());
    }

    public String getName()
    {
        // A fixed prefix followed by the descriptor's authentication type.
        return strings[0] + descriptor.getAuthenticationType();
    }

    public ServiceDescriptor getDescriptor()
    {
        return descriptor;
    }

    public boolean validateHost(String host)
    {
        // Compares the argument with the descriptor's key alias, case-sensitively; a null argument
        // throws NullPointerException.
        return host.equals(descriptor.getKeyAlias());
    }

    public boolean validatePort(String host, int port)
    {
        // The decision belongs to InetTools.sameBinding, which receives the descriptor's host and
        // port.
        return InetTools.sameBinding(host, port, descriptor.getHost(), descriptor.getPort());
    }

    private static char[] decodeChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 4;
        return ac;
    }

    /**
     * XORs index i in place with the key for i % 5 (index 9 uses 4) and interns the result.
     */
    private static String decodeString(char ac[])
    {
        // XOR each character with a five-step rotating key
        for(int i = 0; i < ac.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 24;
                break;
            case 1:
                key = 89;
                break;
            case 2:
                key = 71;
                break;
            case 3:
                key = 49;
                break;
            default:
                key = 4;
                break;
            }
            ac[i] = (char)(ac[i] ^ key);
        }
        return (new String(ac)).intern();
    }
}
