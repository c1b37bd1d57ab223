/*
 * Builds the scrollable Swing form that edits a WebConfiguration. It has separate enable, address
 * and port controls for HTTP and HTTPS, a key alias choice, and a cipher list whose unselected
 * entries are the excluded ciphers. It also has checkboxes for password recovery, HTTP redirect
 * and hiding the domain, plus a default domain field. The constructor takes the available key
 * aliases and ciphers, builds the widgets, sets their texts and then lays them out.
 * setConfiguration and getConfiguration map between widgets and configuration, and isCorrect
 * demands a domain when the domain is hidden. The static SettingsNavigationPane.loopGuard flag is
 * read here and may be flipped by the constructor.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.ClientOptions;
import com.elrorio.util.gui.elements.SelectableListListener;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.ListPanel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Content panel for the web server settings page. Allows configuring
 * HTTP and HTTPS bindings, SSL key alias, cipher exclusions, password recovery,
 * and domain visibility options.
 */
final class WebConfigPanel extends ContextPanel implements Verifiable {

    private final JCheckBox httpEnabledBox;
    private final JComboBox httpAddressBox;
    private final JLabel httpAddressLabel;
    private final PortSpinner httpPortSpinner;
    private final JCheckBox httpsEnabledBox;
    private final JComboBox httpsAddressBox;
    private final JLabel httpsAddressLabel;
    private final PortSpinner httpsPortSpinner;
    private final JLabel httpsPortLabel;
    private final JComboBox keyAliasBox;
    private final JLabel keyAliasLabel;
    private final ListPanel cipherList;
    private final JCheckBox lostPasswordBox;
    private final JCheckBox redirectBox;
    private final JCheckBox hideDomainBox;
    private final JLabel domainLabel;
    private final JTextField domainField;
    private static final String[] strings = {decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask(""))};

    public WebConfigPanel(EventContext context, String[] keyAliases, String[] ciphers) {
        super(context);
        // Takes a snapshot of the shared flag before getHostAddresses runs, so the flip at the end
        // is relative to the value on entry.
        boolean guard = SettingsNavigationPane.loopGuard;

        // One address list feeds both the HTTP and HTTPS combo boxes. Both boxes are editable, so
        // an address not in the list can be typed.
        String[] addresses = getHostAddresses();
        httpEnabledBox = new JCheckBox();
        httpAddressBox = new JComboBox(addresses);
        httpAddressBox.setEditable(true);
        httpAddressLabel = new JLabel();
        httpPortSpinner = new PortSpinner();
        httpsEnabledBox = new JCheckBox();
        httpsAddressBox = new JComboBox(addresses);
        httpsAddressBox.setEditable(true);
        httpsAddressLabel = new JLabel();
        httpsPortSpinner = new PortSpinner();
        httpsPortLabel = new JLabel();
        keyAliasBox = new JComboBox(keyAliases);
        // With no key aliases, the HTTPS checkbox and the alias box start disabled.
        if (keyAliases.length == 0) {
            httpsEnabledBox.setEnabled(false);
            keyAliasBox.setEnabled(false);
        }
        lostPasswordBox = new JCheckBox();
        redirectBox = new JCheckBox();
        keyAliasLabel = new JLabel();
        // The list is built from the given cipher names. Its selection later decides which ciphers
        // count as excluded.
        cipherList = new ListPanel(this.context, ciphers, false);
        new SelectableListListener(cipherList.getList());
        hideDomainBox = new JCheckBox();
        domainLabel = new JLabel();
        domainField = new JTextField();

        initTexts();
        initLayout();
        // When Event.guardFlag is nonzero, the shared loopGuard is set to the inverse of its value
        // at entry. This changes the behaviour of later calls to getHostAddresses and
        // setConfiguration in any panel that reads the flag.
        if (Event.guardFlag != 0) {
            SettingsNavigationPane.loopGuard = !guard;
        }
    }

    public WebConfiguration getConfiguration() {
        // Unselected cipher entries become the excluded list, and the hide-domain checkbox is
        // inverted into domain visibility. With no alias selected, the alias is the empty string.
        // An editable address box returns whatever text was typed.
        return new WebConfiguration(
                httpEnabledBox.isSelected(),
                httpAddressBox.getSelectedItem().toString(),
                httpPortSpinner.getIntValue(),
                httpsEnabledBox.isSelected(),
                httpsAddressBox.getSelectedItem().toString(),
                httpsPortSpinner.getIntValue(),
                keyAliasBox.getSelectedItem() != null ? keyAliasBox.getSelectedItem().toString() : "",
                cipherList.getUnselectedElements(),
                lostPasswordBox.isSelected(),
                redirectBox.isSelected(),
                !hideDomainBox.isSelected(),
                domainField.getText()
        );
    }

    public void setConfiguration(WebConfiguration configuration) {
        // For each protocol this sets the address, port and enable checkbox. The address and port
        // widgets are enabled to match the stored flag directly.
        httpAddressBox.setSelectedItem(configuration.getHttpAddress());
        httpAddressBox.setEnabled(configuration.getHttpEnabled());
        httpPortSpinner.setIntValue(configuration.getHttpPort());
        httpPortSpinner.setEnabled(configuration.getHttpEnabled());
        httpEnabledBox.setSelected(configuration.getHttpEnabled());
        httpsAddressBox.setSelectedItem(configuration.getHttpsAddress());
        httpsAddressBox.setEnabled(configuration.getHttpsEnabled());
        httpsPortSpinner.setIntValue(configuration.getHttpsPort());
        httpsPortSpinner.setEnabled(configuration.getHttpsEnabled());
        httpsEnabledBox.setSelected(configuration.getHttpsEnabled());
        String keyAlias = configuration.getKeyAlias();
        // A null alias falls back to the first available alias, so aliases {a, b} select a. When
        // loopGuard is set, the null alias is then applied on top. A non-null alias, or a null one
        // with no choices, goes straight to setSelectedItem, which on this non-editable box keeps
        // the current selection if nothing matches.
        if (keyAlias == null && keyAliasBox.getItemCount() > 0) {
            keyAliasBox.setSelectedIndex(0);
            if (SettingsNavigationPane.loopGuard) keyAliasBox.setSelectedItem(keyAlias);
        } else {
            keyAliasBox.setSelectedItem(keyAlias);
        }
        // The alias box's enabled state follows the HTTPS flag, replacing whatever state the
        // constructor left.
        keyAliasBox.setEnabled(configuration.getHttpsEnabled());
        // Excluded ciphers are shown as unselected entries, which is the reverse of how
        // getConfiguration reads them.
        cipherList.setUnselectedElements(configuration.getExcludedCiphers());
        lostPasswordBox.setSelected(configuration.getLostPasswordEnabled());
        redirectBox.setSelected(configuration.getRedirectHttp());
        // Stored visibility is inverted for the hide checkbox.
        hideDomainBox.setSelected(!configuration.getDomainVisible());
        domainField.setText(configuration.getDefaultDomain());
    }

    public boolean isCorrect() {
        try {
            // The default domain is required only when the domain is hidden. Otherwise any text
            // passes, including empty text.
            if (hideDomainBox.isSelected()) {
                ComponentVerifier.notEmpty(domainField, strings[12]);
            }
        } catch (VerificationException ex) {
            new Notification(context, strings[13], ex.getMessage()).show();
            // requestFocusInWindow asks for focus within the panel's window without activating
            // another window.
            ex.getComponent().requestFocusInWindow();
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return new StringResource(context, strings[11]).toString();
    }

    private void initTexts() {
        httpEnabledBox.setText(new StringResource(context, strings[6]).toString());
        httpAddressLabel.setText(new StringResource(context, strings[3]).toString());
        httpsEnabledBox.setText(new StringResource(context, strings[7]).toString());
        httpsAddressLabel.setText(new StringResource(context, strings[3]).toString());
        httpsPortLabel.setText(new StringResource(context, strings[1]).toString());
        keyAliasLabel.setText(new StringResource(context, strings[8]).toString());
        lostPasswordBox.setText(new StringResource(context, strings[4]).toString());
        redirectBox.setText(new StringResource(context, strings[2]).toString());
        hideDomainBox.setText(new StringResource(context, strings[0]).toString());
        domainLabel.setText(new StringResource(context, strings[5]).toString());
    }

    private void initLayout() {
        // Each EnablingController receives an enable checkbox and the components it governs. The
        // HTTPS one also covers the key alias box, the same group that setConfiguration enables
        // together.
        new EnablingController(httpEnabledBox, httpAddressBox, httpPortSpinner);
        new EnablingController(httpsEnabledBox, new JComponent[]{httpsAddressBox, httpsPortSpinner, keyAliasBox});
        // Three columns keep the port spinners narrow.
        httpPortSpinner.setColumns(3);
        httpsPortSpinner.setColumns(3);

        // The protocol rows and the redirect option sit in this inner panel, which is later nested
        // inside the bottom panel.
        JPanel panel = new JPanel(new MigLayout(strings[16], strings[22]));
        panel.add(httpEnabledBox);
        panel.add(httpAddressBox, strings[21]);
        panel.add(httpAddressLabel);
        panel.add(httpPortSpinner);
        panel.add(httpsEnabledBox);
        panel.add(httpsAddressBox, strings[21]);
        panel.add(httpsAddressLabel);
        panel.add(httpsPortSpinner);
        panel.add(httpsPortLabel, strings[15]);
        panel.add(keyAliasBox, strings[18]);
        panel.add(redirectBox, strings[23]);

        // The bottom panel stacks the protocol panel, the alias label, the cipher list and the
        // remaining options, each with constraints from the table.
        JPanel bottom = new JPanel(new MigLayout(strings[25], strings[17]));
        bottom.add(panel, strings[21]);
        bottom.add(keyAliasLabel);
        bottom.add(cipherList, strings[24]);
        bottom.add(lostPasswordBox);
        bottom.add(hideDomainBox);
        bottom.add(domainLabel, strings[20]);
        bottom.add(domainField, strings[14]);

        setLayout(new BorderLayout(0, 0));
        // The whole form is wrapped in a scroll pane, so it can scroll when the panel is smaller
        // than its content.
        JScrollPane scroll = new JScrollPane(bottom);
        // An empty border keeps the scroll pane from drawing a frame around the page.
        scroll.setBorder(BorderFactory.createEmptyBorder());
        add(scroll, strings[19]);
    }

    /**
     * Returns sorted, de-duplicated addresses seeded with strings[10]. Only the first interface is
     * read when loopGuard is set. Any Throwable yields the one-element strings[9] fallback.
     */
    public String[] getHostAddresses() {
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

    private static char[] unmask(String s) {
        // A one-character string has its character XORed with a fixed mask. Any other length is
        // returned unchanged as a char array.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4d;
        }
        return chars;
    }

    // Decodes the masked string constants with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        // Each position is XORed in place with a key chosen by index modulo 5, so index 6 uses key
        // 27. The result is interned.
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            char ch = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (ch ^ key);
        }
        return new String(chars).intern();
    }
}
