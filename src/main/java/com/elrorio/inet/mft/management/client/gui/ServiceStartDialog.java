/*
 * A ServiceLongTask that runs a ServiceDescriptorTask for a domain and descriptor, titled from a
 * resource key. runSynchronously starts the task and then calls assertSuccess, so a failure it
 * reports reaches the caller as a Throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ServiceStartDialog extends ServiceLongTask
{
    private static final String title = decodeString(decodeChars(""));

    public ServiceStartDialog(EventContext context, String domainName, ServiceDescriptor descriptor)
    {
        // The title is resolved from its key once, at construction.
        super(context, (new StringResource(context, title)).toString(), new com.elrorio.inet.mft.management.ServiceDescriptorTask(context, domainName, descriptor));
    }

    public void runSynchronously()
        throws Throwable
    {
        start();
        // Must follow start, so success is checked only after the task has been run.
        assertSuccess();
    }

    /**
     * A one-character input is pre-XORed with '1'; longer inputs are unchanged.
     */
    private static char[] decodeChars(String value)
    {
        char chars[] = value.toCharArray();
        if(chars.length == 1)
            chars[0] ^= '1';
        return chars;
    }

    private static String decodeString(char ac[])
    {
        // XOR each character with a five-step rotating key
        for(int i = 0; i < ac.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 45;
                break;
            case 1:
                key = 80;
                break;
            case 2:
                key = 5;
                break;
            case 3:
                key = 109;
                break;
            default:
                key = 49;
                break;
            }
            ac[i] = (char)(ac[i] ^ key);
        }
        return (new String(ac)).intern();
    }
}
