/*
 * Standalone help viewer. main builds a HelpApplication for the help set named by helpSetName and
 * runs it, printing any exception after errorPrefix. The constructor applies the look and feel
 * first, then locates the help set through this class's loader and creates its broker. run shows
 * the broker and polls every 500 ms until it is no longer displayed, then ends the JVM. Its string
 * constants come from decodeString, which XORs each char with keys cycling through 11, 57, 116, 57
 * and 2 by index modulo 5.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.incors.plaf.alloy.AlloyLookAndFeel;

import java.net.URL;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;

public final class HelpApplication {

    public static final String helpSetName = decodeString(xorChars(""));
    private static final String alloyPropertyName = new String(new char[] {});
    private static final String alloyPropertyValue = new String(new char[] {});
    private static final UIManager.LookAndFeelInfo lookAndFeelInfo = new UIManager.LookAndFeelInfo(
            decodeString(xorChars("")), decodeString(xorChars("")));
    private static final String errorPrefix = decodeString(xorChars(""));
    private final HelpBroker helpBroker;

    public static void main(String[] args) {
        try {
            new HelpApplication(helpSetName).run();
        } catch (Exception e) {
            System.out.println(errorPrefix + e);
        }
    }

    public HelpApplication(String helpSetName) throws Exception {
        // The look and feel and the decoration flags are applied before the broker is created,
        // because those flags only affect frames and dialogs created afterwards.
        initUI();
        helpBroker = createHelpBroker(helpSetName);
    }

    public void run() {
        helpBroker.setDisplayed(true);
        // Polls instead of waiting on an event; an interrupt is ignored and the loop simply checks
        // again.
        while (helpBroker.isDisplayed()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ignore) {}
        }
        // Exits the JVM once the help window is closed, even if other non-daemon threads are still
        // running.
        System.exit(0);
    }

    private void initUI() throws Exception {
        AlloyLookAndFeel.setProperty(alloyPropertyName, alloyPropertyValue);
        JFrame.setDefaultLookAndFeelDecorated(true);
        JDialog.setDefaultLookAndFeelDecorated(true);
        UIManager.setLookAndFeel(lookAndFeelInfo.getClassName());
    }

    private HelpBroker createHelpBroker(String helpSetName) throws HelpSetException {
        ClassLoader cl = HelpApplication.class.getClassLoader();
        URL helpSetURL = HelpSet.findHelpSet(cl, helpSetName);
        return new HelpSet(cl, helpSetURL).createHelpBroker();
    }

    /**
     * Only a one-character input is changed, XOR-ed with 0x02; any other length passes through
     * unchanged.
     */
    private static char[] xorChars(String src) {
        char[] chars = src.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x02;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= (i % 5) == 0 ? 11 : ((i % 5) == 1) ? 57 : ((i % 5) == 2) ? 116 : ((i % 5) == 3) ? 57 : 2;
        }
        return new String(chars).intern();
    }
}
