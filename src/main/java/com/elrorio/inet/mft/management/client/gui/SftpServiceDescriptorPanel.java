/*
 * Editor panel for an SFTP service descriptor: host, port, authentication type and key alias. The
 * constructor builds the controls, fills the host list from the network interfaces in the loaded
 * client options, and then sets label texts and lays the fields out in a scrolled MigLayout grid.
 * getDescriptor builds a new SftpServiceDescriptor from the current selections, and setDescriptor
 * copies an existing descriptor back into the controls. isCorrect checks only that the host text
 * is not blank; if it is, it shows a notification and focuses the field.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

final class SftpServiceDescriptorPanel extends ContextPanel
        implements ServiceDescriptorEditor2 {

    private static final int DEFAULT_PORT = 22;

    /**
     * Indexes are used across the class, so the order must be kept: 0 is the notification title, 1
     * the verification message, 2 the fallback host, 3 a host always listed, 4 to 7 MigLayout
     * constraints, 8 the toString text, 9 to 12 resource keys and 13 the BorderLayout constraint.
     */
    private static final String[] labels = {
            fromKeyChars(toKeyChars("")),
            fromKeyChars(toKeyChars("")),
            fromKeyChars(toKeyChars("")),
            fromKeyChars(toKeyChars("")),
            fromKeyChars(toKeyChars("")),
            fromKeyChars(toKeyChars("")),
            fromKeyChars(toKeyChars("")),
            fromKeyChars(toKeyChars("")),
            fromKeyChars(toKeyChars("")),
            fromKeyChars(toKeyChars("")),
            fromKeyChars(toKeyChars("")),
            fromKeyChars(toKeyChars("")),
            fromKeyChars(toKeyChars("")),
            fromKeyChars(toKeyChars(""))};

    private final JLabel hostLabel;
    private final JComboBox hostCombo;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel authTypeLabel;
    private final JComboBox authTypeCombo;
    private final JLabel keyAliasLabel;
    private final JComboBox keyAliasCombo;

    public SftpServiceDescriptorPanel(EventContext eventContext, String[] availableKeyAliases) {
        super(eventContext);

        int count = WebDavServiceHandler.instanceCount;

        hostLabel = new MarkedLabel();
        // Editable, so a host that is not in the list can be typed; getSelectedItem then returns
        // the typed text.
        hostCombo = new JComboBox(getAvailableHosts());
        hostCombo.setEditable(true);

        portLabel = new MarkedLabel();
        // Port range 1 to 65535, starting at the standard SSH port 22.
        portSpinner = new PortSpinner(1L, 65535L, DEFAULT_PORT);

        authTypeLabel = new JLabel();
        authTypeCombo = new JComboBox(SftpServiceDescriptor.SUPPORTED_TYPES);

        keyAliasLabel = new JLabel();
        keyAliasCombo = new JComboBox(availableKeyAliases);
        // With no aliases there is nothing to pick, so the combo is disabled.
        if (availableKeyAliases.length == 0) {
            keyAliasCombo.setEnabled(false);
        }

        initLabels();
        layoutComponents();

        if (Event.counter != 0) {
            WebDavServiceHandler.instanceCount = (count + 1);
        }
    }

    /**
     * Builds the empty editor first and then loads the given descriptor into it.
     */
    public SftpServiceDescriptorPanel(EventContext context, String[] keyAliases, SftpServiceDescriptor descriptor) {
        this(context, keyAliases);
        setDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof SftpServiceDescriptor;
    }

    /**
     * The host comes from the selected or typed combo item, and the port comes from the spinner as
     * an int.
     */
    public ServiceDescriptor getDescriptor() {
        return new SftpServiceDescriptor(
                hostCombo.getSelectedItem().toString(),
                portSpinner.getIntValue(),
                authTypeCombo.getSelectedItem().toString(),
                keyAliasCombo.getSelectedItem().toString()
        );
    }

    public void setDescriptor(ServiceDescriptor sd) {
        // The cast throws ClassCastException for any other descriptor type, so callers are
        // expected to check accepts first.
        SftpServiceDescriptor descriptor = (SftpServiceDescriptor) sd;
        hostCombo.setSelectedItem(descriptor.getHost());
        portSpinner.setIntValue(descriptor.getPort());
        authTypeCombo.setSelectedItem(descriptor.getAuthenticationType());
        String alias = descriptor.getKeyAlias();
        // An alias is selected only if StringTools.isValidString accepts it; otherwise the combo
        // keeps its current selection.
        if (StringTools.isValidString(alias)) {
            keyAliasCombo.setSelectedItem(alias);
        }
    }

    public void reset() {
    }

    public boolean isCorrect() {
        // ComponentVerifier.isTrue throws a VerificationException carrying the failing component
        // when the trimmed host is empty; the catch uses that component to move focus.
        try {
            ComponentVerifier.isTrue(
                    hostCombo.getSelectedItem().toString().trim().length() != 0,
                    hostCombo, labels[1]);
        } catch (VerificationException e) {
            new Notification(context, labels[0], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return labels[8];
    }

    private void initLabels() {
        // The authentication label uses labels[12] and the key-alias label uses labels[11], the
        // reverse of their field order.
        hostLabel.setText(new StringResource(context, labels[9]).toString());
        portLabel.setText(new StringResource(context, labels[10]).toString());
        authTypeLabel.setText(new StringResource(context, labels[12]).toString());
        keyAliasLabel.setText(new StringResource(context, labels[11]).toString());
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        add(new JScrollPane(createFieldsPanel()), labels[13]);
    }

    private JPanel createFieldsPanel() {
        // MigLayout's arguments are the layout, column and row constraints; the port and
        // authentication combos share the labels[5] cell constraint.
        JPanel fieldsPanel = new JPanel(new MigLayout(
                "", labels[7], labels[6]));
        fieldsPanel.add(hostLabel);
        fieldsPanel.add(hostCombo, labels[4]);
        fieldsPanel.add(portLabel);
        fieldsPanel.add(portSpinner, labels[5]);
        fieldsPanel.add(authTypeLabel);
        fieldsPanel.add(authTypeCombo, labels[5]);
        fieldsPanel.add(keyAliasLabel);
        fieldsPanel.add(keyAliasCombo);
        return fieldsPanel;
    }

    public String[] getAvailableHosts() {
        int count = WebDavServiceHandler.instanceCount;
        try {
            NetworkInterfaceInfo[] interfaces = ClientOptions.load(context).getNetworkInterfaces();
            // A TreeSet sorts the hosts and drops addresses listed by more than one interface;
            // labels[3] is always in the set.
            Set hostSet = new TreeSet();
            hostSet.add(labels[3]);

            for (int i = 0; ; ) {
                if (i < interfaces.length) {
                    NetworkInterfaceInfo networkInterfaceInfo = interfaces[i];
                    hostSet.addAll(Arrays.asList(networkInterfaceInfo.getAddresses()));
                    i++;
                    if (count != 0) {
                        break;
                    }
                } else {
                    break;
                }
            }
            return (String[]) hostSet.toArray(new String[hostSet.size()]);
        } catch (Throwable t) {
            return new String[]{labels[2]};
        }
    }

    // first step of decoding a stored string
    private static char[] toKeyChars(String source) {
        // Only a one-character input is changed here, with its single char XORed by 80; longer
        // input passes through unchanged.
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 80;
        }
        return chars;
    }

    // second step of decoding a stored string
    private static String fromKeyChars(char[] chars) {
        // Changes the array in place, XORing each char with one of five constants picked by its
        // index modulo 5, and interns the result.
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 25;
                    break;

                case 1:
                    chars[i] ^= 93;
                    break;

                case 2:
                    chars[i] ^= 57;
                    break;

                case 3:
                    chars[i] ^= 98;
                    break;

                default:
                    chars[i] ^= 80;
            }
        }
        return new String(chars).intern();
    }
}
