/*
 * Tree entry with two tabs: a ManagerConfigPanel for a ManagerConfiguration and a
 * SecurityServicePanel for a SecurityServiceConfiguration. The manager panel is created in the
 * instance initializer and the security panel in the constructor. Both are added as tabs, manager
 * first, and only then is the manager configuration loaded. The two getters read each
 * configuration back from its panel. isCorrect checks only the manager panel.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.TabbedContainerPanel;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.Verifiable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class SecurityTreeItem extends TabbedContainerPanel implements Verifiable, TreeItem {
    /**
     * Set once from a resource found through SettingsNavigationPane's class.
     */
    private static final Icon icon;

    private final ManagerConfigPanel managerPanel;
    private final SecurityServicePanel securityPanel;
    /**
     * Entry 0 is the resource key for the item text and entry 1 the key for the tab name.
     */
    private static final String[] strings = {decodeString(encodeChars("")),
            decodeString(encodeChars(""))};

    static {
        icon = new ImageIcon(SettingsNavigationPane.class.getResource(decodeString(encodeChars(""))),
                "");
    }

    {
        // Runs after the superclass constructor, so the inherited context is already available.
        managerPanel = new ManagerConfigPanel(context);
    }

    public SecurityTreeItem(EventContext context, ManagerConfiguration managerConfiguration,
                            SecurityServiceConfiguration securityConfiguration) {
        super(context);
        // The security panel receives its configuration when it is built, while the manager panel
        // gets its configuration through setConfiguration after the tabs are added.
        securityPanel = new SecurityServicePanel(this.context, securityConfiguration);

        addTabs();
        managerPanel.setConfiguration(managerConfiguration);
    }

    public ManagerConfiguration getManagerConfiguration() {
        return managerPanel.getConfiguration();
    }

    public SecurityServiceConfiguration getSecurityConfiguration() {
        return securityPanel.getConfiguration();
    }

    public boolean isCorrect() {
        // Only the manager panel is validated; the security panel is not consulted.
        return managerPanel.isCorrect();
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

    @Override
    public String toString() {
        return new StringResource(context, strings[0]).toString();
    }

    private void addTabs() {
        tabbedPane.addTab(managerPanel.toString(), managerPanel);
        tabbedPane.addTab(securityPanel.toString(), securityPanel);
    }

    /**
     * A one-character literal is XORed with 6 here before decodeString XORs index 0 with 0x77.
     */
    private static char[] encodeChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
            ac[0] ^= 6;
        return ac;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decodeString(char ac[]) {
        // Each character is XORed with one of five keys chosen by its index modulo 5. For example,
        // index 2 uses 0x47.
        int length = ac.length;
        for (int i = 0; (length = ac.length) > i; i++) {
            switch (i % 5) {
                case 0:
                    ac[i] ^= 0x77;
                    break;
                case 1:
                    ac[i] ^= 0x56;
                    break;
                case 2:
                    ac[i] ^= 0x47;
                    break;
                case 3:
                    ac[i] ^= 0x22;
                    break;
                default:
                    ac[i] ^= 6;
                    break;
            }
        }
        return new String(ac).intern();
    }

}
