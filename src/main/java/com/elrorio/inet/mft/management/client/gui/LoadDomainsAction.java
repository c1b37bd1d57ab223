/*
 * Reloads the domain list shown in a DomainsFrame. actionPerformed resets progress, posts a
 * starting status and clears the frame, then ends the program if no connection exists. Otherwise
 * it loads client options and keystore settings, runs DomainLoadTask, sorts the descriptors and
 * adds them one by one before posting a finished status. A failure fires an ErrorEvent and resets
 * progress again.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.containers.StatusEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.event.ActionEvent;
import java.util.Arrays;

final class LoadDomainsAction extends ContextAction {
    private final DomainsFrame domainController;
    private static final String actionName;
    private static final String actionDescription = decodeChars(toCharBuffer(""));
    private static final String exitMessage;
    private static final String label;
    private static final String finishedStatus;
    private static final String startingStatus;
    private static final String exitTitle = decodeChars(toCharBuffer(""));

    public LoadDomainsAction(DomainsFrame domainscontroller) {
        // getEventContext is called before the notNull check, so a null frame throws
        // NullPointerException here first.
        super(domainscontroller.getEventContext(), actionName, actionDescription);
        setAccelerator(67, 10);
        Assert.notNull(domainscontroller);
        domainController = domainscontroller;
    }

    public void actionPerformed(ActionEvent actionevent) {
        new ProgressIndicator(context).reset();
        (new StatusEvent(context, (new StringResource(context, startingStatus)).toString())).fire();
        // Domains are cleared before loading, so a failed load leaves the frame empty.
        domainController.removeAllDomains();
        // exitApplication does not return, because System.exit ends the JVM, so the load never
        // runs without a connection.
        if (!(new ConnectionChecker(context)).isConnected())
            exitApplication();
        try {
            // The loaded objects are not kept here; these calls run first so that any failure goes
            // to the catch before the domain task starts.
            ClientOptions.load(context);
            KeystoreSettings.load(context);
            DomainDescriptor adomaindescriptor[] = (new DomainLoadTask(context)).perform().getDomainDescriptors();
            // Sorting uses the descriptors' natural order, so DomainDescriptor must be Comparable.
            // Otherwise ClassCastException goes to the catch.
            Arrays.sort(adomaindescriptor);
            for (int i = 0; i < adomaindescriptor.length; i++)
                domainController.addDomain(adomaindescriptor[i]);

            (new StatusEvent(context, (new StringResource(context, finishedStatus)).toString())).fire();
        } catch (Throwable throwable) {
            (new ErrorEvent(context, throwable, true)).fire();
            new ProgressIndicator(context).reset();
        }
    }

    private void exitApplication() {
        (new Notification(context, exitTitle, exitMessage)).show();
        // Exits with status 0 once the notification is dismissed, or as soon as show returns.
        System.exit(0);
    }

    static {
        actionName = decodeChars(toCharBuffer(""));
        label = decodeChars(toCharBuffer(""));
        startingStatus = decodeChars(toCharBuffer(""));
        finishedStatus = decodeChars(toCharBuffer(""));
        exitMessage = decodeChars(toCharBuffer(""));
    }

    private static char[] toCharBuffer(String string) {
        char ac[] = string.toCharArray();
        if (ac.length == 1)
            ac[0] ^= 0x1a;
        return ac;
    }

    // Decodes a string constant with a five-key XOR cycle.
    private static String decodeChars(char ac[]) {
        int l = ac.length;
        char ac2[] = ac;
        for (int i1 = 0; l > i1; i1++) {
            ac2[i1] ^= (i1 % 5) == 0 ? 77 : ((i1 % 5) == 1 ? 100 : ((i1 % 5) == 2 ? 53 : ((i1 % 5) == 3 ? 18 : 26)));
        }

        return (new String(ac2)).intern();
    }
}
