/*
 * Builds a Swing form that edits a ManagerConfiguration: an editable host combo filled from the
 * client's network interface addresses, a port spinner, a password with confirmation, a timeout in
 * minutes and a debug checkbox. The constructor creates the widgets, sets their localised texts
 * and then lays them out, in that order. setConfiguration copies a configuration into the widgets,
 * getConfiguration reads them back, and isCorrect validates them and reports the first problem.
 * Label texts, layout constraints and messages come from a static table that unmask and decode
 * build when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.ClientOptions;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.VerificationException;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

import net.miginfocom.swing.MigLayout;

/**
 * Content panel for the manager configuration settings page. Presents
 * connection details (host, port, password, timeout) used to reach the
 * manager service, along with a debug toggle.
 */
class ManagerConfigPanel extends ContextPanel implements Verifiable {

    private final JLabel hostLabel = new MarkedLabel();
    /**
     * This initialiser runs only after super(context) returns, so getHostAddresses can already
     * read the inherited context.
     */
    private final JComboBox hostBox = new JComboBox(getHostAddresses());
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmLabel;
    private final JPasswordField confirmField;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JCheckBox optionBox;
    private final JCheckBox debugBox;
    /**
     * Entries are picked by position in initTexts, initLayout, isCorrect and getHostAddresses, so
     * reordering the table changes which text or constraint each widget gets. Each entry is passed
     * through unmask and then decode during class initialisation.
     */
    private static final String[] strings = {decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask(""))};

    public ManagerConfigPanel(EventContext context) {
        super(context);
        hostBox.setEditable(true);
        portLabel = new JLabel();
        portSpinner = new PortSpinner(1, 65535);
        passwordLabel = new MarkedLabel();
        passwordField = new JPasswordField();
        confirmLabel = new MarkedLabel();
        confirmField = new JPasswordField();
        timeoutLabel = new JLabel();
        timeoutSpinner = new IntegerSpinner(1L, 60L, 1L, 2L);
        optionBox = new JCheckBox();
        debugBox = new JCheckBox();
        // initTexts and initLayout use every component field, so they run only after all fields
        // above are assigned.
        initTexts();
        initLayout();
    }

    public ManagerConfiguration getConfiguration() {
        // The spinner holds minutes and the configuration stores milliseconds, so 2 minutes
        // becomes 2 * 60 * 1000 = 120000. The password char array is turned into a String here.
        return new ManagerConfiguration(
                hostBox.getSelectedItem().toString(),
                portSpinner.getIntValue(),
                new String(passwordField.getPassword()),
                timeoutSpinner.getIntValue() * 60L * 1000L,
                debugBox.isSelected()
        );
    }

    public void setConfiguration(ManagerConfiguration configuration) {
        // A null configuration leaves every widget unchanged.
        if (configuration == null) return;
        hostBox.setSelectedItem(configuration.getHost());
        portSpinner.setIntValue(configuration.getPort());
        passwordField.setText(configuration.getPassword());
        // The stored password goes into both fields, so a freshly loaded form passes the equality
        // check in isCorrect.
        confirmField.setText(configuration.getPassword());
        // Milliseconds are turned back into minutes by integer division, so 90000 ms shows as 1
        // and any remainder under a minute is dropped.
        timeoutSpinner.setIntValue((int) (configuration.getConnectionTimeout() / 60000L));
        debugBox.setSelected(configuration.getDebug());
    }

    public boolean isCorrect() {
        // Checks run in order and stop at the first VerificationException: host not blank after
        // trimming, password not empty, then password and confirmation equal. Both password checks
        // report the same message.
        try {
            ComponentVerifier.isTrue(hostBox.getSelectedItem().toString().trim().length() > 0, hostBox, strings[0]);
            ComponentVerifier.notEmpty(passwordField, strings[2]);
            ComponentVerifier.isTrue(Arrays.equals(passwordField.getPassword(), confirmField.getPassword()), passwordField, strings[2]);
        } catch (VerificationException ex) {
            // The notification shows the exception's message, and the failing check's component
            // then receives focus so the user lands on the field to correct.
            new Notification(context, strings[1], ex.getMessage()).show();
            ex.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The panel's string form is the localised resource text for strings[3].
        return new StringResource(context, strings[3]).toString();
    }

    private void initTexts() {
        hostLabel.setText(new StringResource(context, strings[17]).toString());
        portLabel.setText(new StringResource(context, strings[12]).toString());
        passwordLabel.setText(new StringResource(context, strings[16]).toString());
        confirmLabel.setText(new StringResource(context, strings[15]).toString());
        timeoutLabel.setText(new StringResource(context, strings[11]).toString());
        optionBox.setText(new StringResource(context, strings[14]).toString());
        debugBox.setText(new StringResource(context, strings[13]).toString());
    }

    private void initLayout() {
        // Column and row constraints come from the table. Components are then added in label and
        // field pairs, with the debug checkbox last.
        setLayout(new MigLayout("", strings[4], strings[7]));
        add(hostLabel);
        add(hostBox, strings[5]);
        add(portLabel);
        add(portSpinner, strings[8]);
        add(passwordLabel);
        add(passwordField, strings[5]);
        add(confirmLabel);
        add(confirmField, strings[5]);
        add(timeoutLabel);
        add(timeoutSpinner, strings[8]);
        add(debugBox, strings[6]);
    }

    /**
     * Collects host choices into a TreeSet, so they come out sorted with duplicates removed. On
     * success the strings[10] entry is always among them.
     */
    public String[] getHostAddresses() {
        // The shared SettingsNavigationPane.loopGuard is read once. When it is true, only the
        // first interface's addresses are collected.
        boolean guard = SettingsNavigationPane.loopGuard;
        try {
            NetworkInterfaceInfo[] interfaces = ClientOptions.load(context).getNetworkInterfaces();
            Set addresses = new TreeSet();
            addresses.add(strings[10]);
            for (int i = 0; i < interfaces.length; i++) {
                NetworkInterfaceInfo interfaceInfo = interfaces[i];
                addresses.addAll(Arrays.asList(interfaceInfo.getAddresses()));

                if (guard) {
                    break;
                }
            }

            return (String[]) addresses.toArray(new String[addresses.size()]);
        } catch (Throwable ignore) {
            return new String[]{strings[9]};
        }
    }

    /**
     * XORs the single character of a one-character string with a fixed mask. A string of any other
     * length is returned unchanged as a char array.
     */
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7b;
        }
        return chars;
    }

    // Decodes the masked string constants with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        // The array is changed in place. The key is chosen by position modulo 5: index 7 gives 7 %
        // 5 = 2 and is XORed with 39. Interning makes equal results share one String instance.
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            char ch = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[i] = (char) (ch ^ key);
        }
        return new String(chars).intern();
    }
}
