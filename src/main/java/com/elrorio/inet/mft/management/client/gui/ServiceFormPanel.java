/*
 * Form panel for editing an FTP service descriptor, with an editable host combo, a port spinner, a
 * type combo and a key alias combo, each with a label. The constructor fills the host list from
 * the client's network interfaces, sets label texts from string resources, and lays the fields out
 * in a scrollable MigLayout grid with a button row below. getDescriptor builds a new
 * FtpServiceDescriptor from the current field values, and setDescriptor copies one back into the
 * fields. isCorrect checks that a host has been entered before the descriptor is used.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

final class ServiceFormPanel
    extends ContextPanel
    implements ServiceDescriptorEditor2
{
    /**
     * Read by index throughout: resource keys for the labels and checks, MigLayout and
     * BorderLayout constraints, and fallback entries for the host and type combos.
     */
    private static final String[] messages = new String[] {
        decodeString(seedChars("")),
        decodeString(seedChars("")),
        decodeString(seedChars("")),
        decodeString(seedChars("")),
        decodeString(seedChars("")),
        decodeString(seedChars("")),
        decodeString(seedChars("")),
        decodeString(seedChars("")),
        decodeString(seedChars("")),
        decodeString(seedChars("")),
        decodeString(seedChars("")),
        decodeString(seedChars("")),
        decodeString(seedChars("")),
        decodeString(seedChars("")),
        decodeString(seedChars("")),
        decodeString(seedChars(""))
    };
    /**
     * Standard FTP control port, used as the spinner's starting value.
     */
    private static final int DEFAULT_PORT = 21;
    private final JLabel hostLabel;
    private final JComboBox hostCombo;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel typeLabel;
    private final JComboBox typeCombo;
    private final JLabel keyAliasLabel;
    private final JComboBox keyAliasCombo;
    private String[] keyAliases;


    public ServiceFormPanel(EventContext context, String[] keyAliases) {
        super(context);
        hostLabel = new MarkedLabel();
        // Editable so that a host missing from the interface list can be typed in.
        hostCombo = new JComboBox(getNetworkAddresses());
        hostCombo.setEditable(true);
        portLabel = new MarkedLabel();
        // Limits the port to the valid TCP range of 1 to 65535.
        portSpinner = new PortSpinner(1L, 65535L, DEFAULT_PORT);
        typeLabel = new JLabel();
        // Without key aliases, the type combo offers one fixed entry instead of the supported FTP
        // types and is disabled, together with the empty key alias combo.
        typeCombo = new JComboBox(keyAliases.length > 0 ? FtpServiceDescriptor.SUPPORTED_TYPES : new String[]{messages[7]});
        if (keyAliases.length == 0) {
            typeCombo.setEnabled(false);
        }
        keyAliasLabel = new JLabel();
        keyAliasCombo = new JComboBox(keyAliases);
        if (keyAliases.length == 0) {
            keyAliasCombo.setEnabled(false);
        }
        // Labels get their texts before layout; both steps need the components created above.
        applyLabels();
        layoutComponents();
    }


    public ServiceFormPanel(EventContext context, String[] keyAliases, FtpServiceDescriptor descriptor) {
        this(context, keyAliases);
        setDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof FtpServiceDescriptor;
    }

    public ServiceDescriptor getDescriptor() {
        // Because the host combo is editable, its selected item may be typed text; toString turns
        // either form into the host string.
        return new FtpServiceDescriptor(hostCombo.getSelectedItem().toString(),
                                        portSpinner.getIntValue(),
                                        typeCombo.getSelectedItem().toString(),
                                        keyAliasCombo.getSelectedItem().toString());
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        // Throws ClassCastException for any descriptor that is not an FtpServiceDescriptor;
        // accepts tells callers which descriptors fit.
        FtpServiceDescriptor ftpDescriptor = (FtpServiceDescriptor)descriptor;
        hostCombo.setSelectedItem(ftpDescriptor.getHost());
        portSpinner.setIntValue(ftpDescriptor.getPort());
        typeCombo.setSelectedItem(ftpDescriptor.getType());
        // A null key alias leaves the combo's current selection unchanged.
        if (ftpDescriptor.getKeyAlias() != null) {
            keyAliasCombo.setSelectedItem(ftpDescriptor.getKeyAlias());
        }
    }

    public void reset() {
    }

    public boolean isCorrect() {
        try {
            // Trimming means a host made only of spaces counts as missing.
            ComponentVerifier.isTrue(hostCombo.getSelectedItem().toString().trim().length() != 0, hostCombo, messages[6]);
            return true;
        } catch (VerificationException e) {
            // On failure the user sees a notification with the verifier's message, and focus moves
            // to the component the exception names so that field can be fixed at once.
            new Notification(context, messages[5], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString() {
        // The panel's display text comes from a fixed message entry rather than from the field
        // values.
        return messages[0];
    }

    private void applyLabels() {
        hostLabel.setText(new StringResource(context, messages[3]).toString());
        portLabel.setText(new StringResource(context, messages[2]).toString());
        typeLabel.setText(new StringResource(context, messages[4]).toString());
        keyAliasLabel.setText(new StringResource(context, messages[1]).toString());
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        // The form scrolls in one region of the BorderLayout while the button panel sits in
        // another.
        add(new JScrollPane(buildFormPanel()), messages[14]);
        add(createButtonPanel(), messages[15]);
    }

    private JPanel buildFormPanel() {
        // Column and row constraints come from the message table; the host combo gets its own
        // component constraint, while port and type share another.
        JPanel panel = new JPanel(new MigLayout("", messages[8], messages[9]));
        panel.add(hostLabel);
        panel.add(hostCombo, messages[10]);
        panel.add(portLabel);
        panel.add(portSpinner, messages[11]);
        panel.add(typeLabel);
        panel.add(typeCombo, messages[11]);
        panel.add(keyAliasLabel);
        panel.add(keyAliasCombo);
        return panel;
    }

    private JPanel createButtonPanel() {
        // Builds the button row with an empty button array.
        return UITools.createButtonsPanel(new JButton[0], 2);
    }

    public String[] getNetworkAddresses() {
        try {
            ClientOptions options = ClientOptions.load(context);
            NetworkInterfaceInfo[] info = options.getNetworkInterfaces();
            // TreeSet sorts the addresses and drops duplicates, so an address shared by several
            // interfaces appears once.
            Set items = new TreeSet();
            // A fixed extra entry joins the set along with the interface addresses; the set's
            // ordering decides where it lands.
            items.add(messages[13]);
            for (int i = 0; i < info.length; i++) {
                items.addAll(Arrays.asList(info[i].getAddresses()));
            }
            return (String[])items.toArray(new String[items.size()]);
        } catch (Throwable e) {
            return new String[]{messages[12]};
        }
    }



    /**
     * Only a one-character input is changed, by XOR with a fixed constant; inputs of any other
     * length pass through as they are.
     */
    private static char[] seedChars(String str) {
        char[] buf = str.toCharArray();
        if (buf.length == 1) {
            buf[0] = (char)(48 ^ buf[0]);
        }
        return buf;
    }

    // Removes the repeating XOR mask from a stored string.
    private static String decodeString(char[] buf) {
        for (int i = 0, len; i < (len = buf.length); i++) {
            buf[i] = (char)(buf[i] ^ (i % 5 == 0 ? 112 : (i % 5 == 1 ? 45 : (i % 5 == 2 ? 74 : (i % 5 == 3 ? 125 : 48)))));
        }
        return (new String(buf)).intern();
    }

}
