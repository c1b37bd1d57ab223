/*
 * Tree entry for e-mail service settings with two tabs: an EmailServicePanel for the
 * EmailServiceConfiguration and a PropertiesPanel for a Properties set. The constructor builds
 * both panels from the given values and adds them as tabs, e-mail first. The getters read the
 * current state back from the panels. isServiceEnabled is computed from the e-mail panel's
 * checkInput on every call rather than kept as a flag.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.TabbedContainerPanel;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import java.util.Properties;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class EmailTreeItem
        extends TabbedContainerPanel
        implements TreeItem {

    /**
     * Set once in the static block and shared by all instances.
     */
    private static final Icon icon;

    private final EmailServicePanel emailPanel;
    private final PropertiesPanel propertiesPanel;
    /**
     * Entry 0 is the resource key for the item text and entry 1 the key for the tab name.
     */
    private static final String[] strings = {
            decodeString(encodeChars("")), decodeString(encodeChars(""))
    };

    static {
        // The resource is looked up through AppearanceTreeItem's class, which is in the same
        // package as this one.
        icon = new ImageIcon(AppearanceTreeItem.class.getResource(decodeString(encodeChars(""))), "");
    }

    /**
     * Declares Throwable, so any failure while building either panel reaches the caller and no
     * item is created.
     */
    public EmailTreeItem(EventContext context, EmailServiceConfiguration configuration, Properties properties) throws Throwable {
        super(context);
        // Uses this.context, the context held by the superclass, rather than the parameter.
        emailPanel = new EmailServicePanel(this.context, configuration);
        propertiesPanel = new PropertiesPanel(this.context, properties);

        addTabs();
    }

    public EmailServiceConfiguration getConfiguration() {
        return emailPanel.getConfiguration();
    }

    public Properties getProperties() {
        return propertiesPanel.getProperties();
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getTabName() {
        return new StringResource(context, strings[1]).toString();
    }

    public boolean isServiceEnabled() {
        // Takes its result from checkInput each time it is called.
        return emailPanel.checkInput();
    }

    @Override
    public String toString() {
        return new StringResource(context, strings[0]).toString();
    }

    private void addTabs() {
        tabbedPane.addTab(emailPanel.toString(), emailPanel);
        tabbedPane.addTab(propertiesPanel.toString(), propertiesPanel);
    }

    /**
     * A one-character literal is XORed with 0x12 here before decodeString XORs index 0 with 0x4a.
     */
    private static char[] encodeChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
            ac[0] ^= 0x12;
        return ac;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decodeString(char ac[]) {
        // Each character is XORed with one of five keys chosen by its index modulo 5. For example,
        // index 8 gives 8 % 5 = 3, so it uses 0x22.
        int length = ac.length;
        for (int i = 0; (length = ac.length) > i; i++) {
            switch (i % 5) {
                case 0:
                    ac[i] ^= 0x4a;
                    break;
                case 1:
                    ac[i] ^= 0x24;
                    break;
                case 2:
                    ac[i] ^= 0x14;
                    break;
                case 3:
                    ac[i] ^= 0x22;
                    break;
                default:
                    ac[i] ^= 0x12;
                    break;
            }
        }
        return new String(ac).intern();
    }
}
