/*
 * Context action that opens the application's JavaHelp set in a help viewer. Its label,
 * description, help set name and error texts are static strings filled once by the static block. A
 * failure to find or open the help set reaches the user as a notification instead of propagating.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.help.HelpBroker;
import javax.help.HelpSet;

final class HelpAction
        extends ContextAction {

    private static final String errorTitle;
    private static final String errorMessage;
    private static final String description;
    private static final String name;
    private static final String helpSetName;

    public HelpAction(EventContext context) {
        super(context, name, description);
        setAccelerator(112, 0);
    }

    public void actionPerformed(ActionEvent ae) {
        // The help set is looked up through this class's own class loader, so it must be reachable
        // from that loader.
        try {
            ClassLoader ucl = HelpAction.class.getClassLoader();
            URL helpSetURL = HelpSet.findHelpSet(ucl, helpSetName);
            HelpSet helpSet = new HelpSet(ucl, helpSetURL);
            HelpBroker helpBroker = helpSet.createHelpBroker();
            helpBroker.setDisplayed(true);
        }
        catch (Exception e) {
            showHelpError();
        }
    }

    private void showHelpError() {
        new Notification(context, errorTitle, errorMessage).show();
    }

    static {
        errorTitle = decodeChars(toCharBuffer(""));
        errorMessage = decodeChars(toCharBuffer(""));
        helpSetName = decodeChars(toCharBuffer(""));
        description = decodeChars(toCharBuffer(""));
        name = decodeChars(toCharBuffer(""));
    }

    // Decodes obfuscated string constants in two steps.
    private static char[] toCharBuffer(String s) {
        // A single-char input is XORed with 85 first.
        char test[] = s.toCharArray();
        if (test.length == 1) {
            int decoder = 85;
            test[0] ^= decoder;
        }
        return test;
    }

    /**
     * XORs each char in place with a five-entry key indexed by position modulo 5 and interns the
     * result.
     */
    private static String decodeChars(char chars[]) {
        int i = 0;
        for (int j = chars.length; i < j; i++)
            chars[i] ^= new int[] { 126, 77, 21, 53, 85 }[i % 5];

        return (new String(chars)).intern();
    }
}
