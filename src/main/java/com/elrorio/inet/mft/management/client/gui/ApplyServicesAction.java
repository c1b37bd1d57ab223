/*
 * Deploys the service descriptors and configurations held by a ServicesPanel to the item that
 * panel names, as a Swing action. actionPerformed runs three gates in order: the panel's
 * configurations must be valid, every descriptor class must be allowed by the loaded
 * ClientOptions, and a ServiceStartupGuard for the item must report ready. Only then does
 * ConfigurationDeployTask run, the panel refresh, and the guard's launch action run. Any Throwable
 * from the gates or the deploy becomes an ErrorEvent fired on the shared EventContext, so failures
 * reach the user without leaving the method by exception.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class ApplyServicesAction extends ContextAction {

    private final ServicesPanel serviceModel;
    private static final String[] strings;

    public ApplyServicesAction(EventContext context, ServicesPanel serviceModel) {
        super(context, strings[0], strings[1]);
        // The super call has already used context, but serviceModel is checked before it is
        // stored.
        Assert.notNull(serviceModel);
        this.serviceModel = serviceModel;
    }

    public void actionPerformed(ActionEvent actionevent) {
        if (!serviceModel.hasValidConfigurations())
            return;
        try {
            if (!validateDescriptors())
                return;
            // The guard is created before deploying and reused afterwards, so its launch action
            // runs only after the deploy and the refresh finish without throwing.
            ServiceStartupGuard servicestartupguard = new ServiceStartupGuard(context, serviceModel.getItemName());
            if (!servicestartupguard.isReady())
                return;
            ServiceDescriptor aserviceDescriptor[] = serviceModel.getServiceDescriptors();
            Configuration aconfiguration[] = serviceModel.getConfigurations();
            new ConfigurationDeployTask(context, serviceModel.getItemName(), aserviceDescriptor, aconfiguration).runTask();
            // Refresh comes after the deploy so the panel shows the state the task has just
            // written.
            serviceModel.refresh();
            servicestartupguard.runLaunchAction();
        } catch (Throwable throwable) {
            (new ErrorEvent(context, throwable, true)).fire();
        }
    }

    /**
     * Reloads ClientOptions on each call and stops at the first descriptor whose runtime class the
     * options do not accept. It notifies with that descriptor and the license type, then returns
     * false; an empty descriptor array returns true.
     */
    private boolean validateDescriptors() throws Throwable {
        ClientOptions clientoptions = ClientOptions.load(context);
        ServiceDescriptor aserviceDescriptor[] = serviceModel.getServiceDescriptors();
        for (int i = 0; i < aserviceDescriptor.length; i++) {
            ServiceDescriptor servicedescriptor = aserviceDescriptor[i];
            if (!clientoptions.hasActionClass(servicedescriptor.getClass())) {
                showNotification(servicedescriptor.toString(), clientoptions.getLicense().getType());
                return false;
            }
        }

        return true;
    }

    private void showNotification(String s, String s1) {
        Notification notification = new Notification(context, strings[3], strings[2], 0);
        // The descriptor text and the license type are passed to show in that order.
        notification.show(new Object[]{s, s1});
    }


    static {
        strings = (new String[]{
                decodeChars(toCharBuffer("")), decodeChars(toCharBuffer("")), decodeChars(toCharBuffer("")), decodeChars(toCharBuffer(""))
        });
    }
    private static char[] toCharBuffer(String string) {
        char ac[] = string.toCharArray();
        if (ac.length == 1)
            ac[0] ^= 0x53;
        return ac;
    }

    // Decodes a string constant with a five-key XOR cycle.
    private static String decodeChars(char ac[]) {
        int l = ac.length;
        char ac2[] = ac;
        for (int i1 = 0; l > i1; i1++) {
            ac2[i1] ^= (i1 % 5) == 0 ? 6 : ((i1 % 5) == 1 ? 35 : ((i1 % 5) == 2 ? 127 : ((i1 % 5) == 3 ? 124 : 83)));
        }

        return (new String(ac2)).intern();
    }
}
