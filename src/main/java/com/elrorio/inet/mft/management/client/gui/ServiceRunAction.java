/*
 * Runs the service selected in an AuthenticationServicePanel. actionPerformed works in order: it
 * checks that the client options allow the selected descriptor's class, then asks a
 * ServiceStartupGuard whether to go ahead, then runs a DatabaseTask synchronously, then saves the
 * selection, and last runs the guard's launch action. Any Throwable along that path is fired as an
 * ErrorEvent instead of being thrown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class ServiceRunAction extends ContextAction
{

    private final AuthenticationServicePanel selection;
    /**
     * strings[1] and strings[0] are the action name and description; strings[2] and strings[3] are
     * the notification title and message used by showUnsupported.
     */
    private static final String strings[] = {
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
    };

    public ServiceRunAction(EventContext context, AuthenticationServicePanel selection)
    {
        super(context, strings[1], strings[0]);
        Assert.notNull(selection);
        this.selection = selection;
    }

    public void actionPerformed(ActionEvent event)
    {
        try
        {
            // An unsupported class shows a notification before returning; the guard and
            // null-descriptor exits below return without any message.
            if(!checkServiceSupported())
                return;
            ServiceStartupGuard guard = new ServiceStartupGuard(context, selection.getDomainName());
            if(!guard.isReady())
                return;
            ServiceDescriptor descriptor = selection.getSelectedDescriptor();
            if(descriptor == null)
                return;
            (new DatabaseTask(context, selection.getDomainName(), descriptor)).runSynchronously();
            // Reached only if runSynchronously returned normally, since a throw jumps to the catch
            // and skips both saving and launching.
            selection.saveSelection();
            guard.runLaunchAction();
        }
        catch(Throwable throwable)
        {
            (new ErrorEvent(context, throwable, true)).fire();
        }
    }

    private boolean checkServiceSupported()
        throws Throwable
    {
        // Options are loaded again on every click, so a change to them applies on the next run.
        ClientOptions options = ClientOptions.load(context);
        ServiceDescriptor descriptor = selection.getSelectedDescriptor();
        if(!options.hasActionClass(descriptor.getClass()))
        {
            // The descriptor's name and the license type become the message arguments.
            showUnsupported(descriptor.toString(), options.getLicense().getType());
            return false;
        } else
        {
            return true;
        }
    }

    private void showUnsupported(String descriptorName, String licence)
    {
        (new Notification(context, strings[2], strings[3])).show(new Object[] {
            descriptorName, licence
        });
    }

    /**
     * A one-character input is pre-XORed with 'q'; other lengths pass through.
     */
    private static char[] decodeChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 'q';
        return ac;
    }

    /**
     * XORs index i in place with the key for i % 5 (index 2 uses 52) and interns the result.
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
                key = 73;
                break;
            case 1:
                key = 86;
                break;
            case 2:
                key = 52;
                break;
            case 3:
                key = 83;
                break;
            default:
                key = 113;
                break;
            }
            ac[i] = (char)(ac[i] ^ key);
        }
        return (new String(ac)).intern();
    }

}
