/*
 * Tree entry for appearance settings: a tabbed container with one tab that holds a
 * ThemeLocalePanel. The constructor loads the given ClientConfiguration into that panel, and
 * getAppearance reads it back, so the caller gets whatever was edited in the tab. The item text
 * and tab name are resolved through StringResource each time they are asked for. The icon is
 * loaded once for the class.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.ClientConfiguration;
import com.elrorio.inet.mft.management.client.gui.TabbedContainerPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class AppearanceTreeItem
        extends TabbedContainerPanel
        implements TreeItem {

    /**
     * Shared by all instances and set in the static block from a class resource.
     */
    private static final Icon icon;

    /**
     * Created in the instance initializer, which runs after the superclass constructor, so the
     * inherited context is available.
     */
    private final ThemeLocalePanel appearancePanel;
    /**
     * Entry 0 is the resource key for the item text and entry 1 the key for the tab name.
     */
    private static final String[] strings = {
            decodeString(encodeChars("")), decodeString(encodeChars("")),
    };

    static {
        icon = new ImageIcon(AppearanceTreeItem.class.getResource(decodeString(encodeChars(""))), "");
    }

    {
        appearancePanel = new ThemeLocalePanel(context);
    }

    public AppearanceTreeItem(EventContext context, ClientConfiguration appearance) {
        super(context);

        // The tab is added before the configuration is loaded, and its title comes from the
        // panel's own toString.
        addTab();
        appearancePanel.setConfiguration(appearance);
    }

    public ClientConfiguration getAppearance() {
        return appearancePanel.getConfiguration();
    }

    public String getText() {
        // The tree shows the same localized text as toString.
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

    private void addTab() {
        tabbedPane.addTab(appearancePanel.toString(), appearancePanel);
    }

    /**
     * A one-character literal is XORed with 0xe here, and decodeString then XORs index 0 again
     * with 0x7b.
     */
    private static char[] encodeChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
            ac[0] ^= 0xe;
        return ac;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decodeString(char ac[]) {
        // Each character is XORed with one of five keys chosen by its index modulo 5. For example,
        // index 6 gives 6 % 5 = 1, so it uses 0x3d. The array is changed in place.
        int length = ac.length;
        for (int i = 0; (length = ac.length) > i; i++) {
            switch (i % 5) {
                case 0:
                    ac[i] ^= 0x7b;
                    break;
                case 1:
                    ac[i] ^= 0x3d;
                    break;
                case 2:
                    ac[i] ^= 0xb;
                    break;
                case 3:
                    ac[i] ^= 0x4f;
                    break;
                default:
                    ac[i] ^= 0xe;
                    break;
            }
        }
        return new String(ac).intern();
    }

}
