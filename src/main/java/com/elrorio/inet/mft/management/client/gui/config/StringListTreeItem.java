/*
 * Tree entry whose single tab holds a StringListPanel filled from the given array of strings.
 * getValues reads the current list back from that panel, so it reflects any edits made in the tab.
 * The item text and tab name are resolved through StringResource on each call. The icon is loaded
 * once for the class.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.TabbedContainerPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class StringListTreeItem
        extends TabbedContainerPanel
        implements TreeItem {

    /**
     * Set once from a resource found through AppearanceTreeItem's class in the same package.
     */
    private static final Icon icon;

    private final StringListPanel listPanel;
    /**
     * Entry 0 is the resource key for the item text and entry 1 the key for the tab name.
     */
    private static final String[] strings = {
            decodeString(encodeChars("")), decodeString(encodeChars(""))
    };

    static {
        icon = new ImageIcon(AppearanceTreeItem.class.getResource(decodeString(encodeChars(""))), "");
    }

    public StringListTreeItem(EventContext context, String[] values) {
        super(context);

        // The panel is built from values before the tab is added.
        listPanel = new StringListPanel(this.context, values);
        addTabs();
    }

    public String[] getValues() {
        return listPanel.getValues();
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
        tabbedPane.addTab(listPanel.toString(), listPanel);
    }

    /**
     * A one-character literal is XORed with 0x4f here before decodeString XORs index 0 with 0x2b.
     */
    private static char[] encodeChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
            ac[0] ^= 0x4f;
        return ac;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decodeString(char ac[]) {
        // Each character is XORed with one of five keys chosen by its index modulo 5. For example,
        // indexes 0 and 3 both use 0x2b.
        int length = ac.length;
        for (int i = 0; (length = ac.length) > i; i++) {
            switch (i % 5) {
                case 0:
                    ac[i] ^= 0x2b;
                    break;
                case 1:
                    ac[i] ^= 0x6d;
                    break;
                case 2:
                    ac[i] ^= 0x38;
                    break;
                case 3:
                    ac[i] ^= 0x2b;
                    break;
                default:
                    ac[i] ^= 0x4f;
                    break;
            }
        }
        return new String(ac).intern();
    }
}
