/*
 * Tree entry with a fixed text and icon and no tabs. The text is computed once per class and
 * handed to the TreeItemBase constructor, and getText returns toString.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.TreeItemBase;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class TextTreeItem
        extends TreeItemBase
        implements TreeItem {

    private static final Icon icon;

    /**
     * Computed once when the class loads and shared by every instance.
     */
    private static final String text = decodeString(splitChars(""));

    static {
        // The icon resource is found through this class's own package.
        icon = new ImageIcon(TextTreeItem.class.getResource(decodeString(splitChars(""))), "");
    }

    public TextTreeItem(EventContext context) {
        super(context, text);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * A one-character literal is XORed with 0x2e here before decodeString XORs index 0 with 0x52.
     */
    private static char[] splitChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
            ac[0] ^= 0x2e;
        return ac;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decodeString(char ac[]) {
        // Each character is XORed with one of five keys chosen by its index modulo 5. For example,
        // index 4 falls to the default key 0x2e.
        int length = ac.length;
        for (int i = 0; (length = ac.length) > i; i++) {
            switch (i % 5) {
                case 0:
                    ac[i] ^= 0x52;
                    break;
                case 1:
                    ac[i] ^= 0x35;
                    break;
                case 2:
                    ac[i] ^= 0x68;
                    break;
                case 3:
                    ac[i] ^= 0x12;
                    break;
                default:
                    ac[i] ^= 0x2e;
                    break;
            }
        }
        return new String(ac).intern();
    }
}
