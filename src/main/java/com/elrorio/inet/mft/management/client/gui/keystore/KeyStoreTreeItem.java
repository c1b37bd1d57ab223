/*
 * A tree node for the key store. It shows a shared class-level icon, a name, and an info
 * description set at construction. Class loading fills nodeName, iconPath and icon in textual
 * order, and the static block assigns description afterwards. Each instance fires a GetIdRequest
 * once while its fields are initialized, keeps the resulting id as a string, and returns it from
 * getId.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.inet.mft.management.client.gui.TreeItemBase;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class KeyStoreTreeItem extends TreeItemBase implements TreeItem, Identifiable {

    /**
     * Assigned in the static block, which runs after the icons are set up and before any
     * constructor can use it.
     */
    private static final String description;
    private static final String nodeName = decode(toXorChars(""));
    private static final String iconPath = decode(
            toXorChars(""));

    /**
     * One icon for all instances, loaded from the classpath resource named by iconPath, which is
     * initialized on the line above.
     */
    private static final Icon icon = new ImageIcon(KeyStoreTreeItem.class.getClassLoader()
        .getResource(iconPath), "");

    /**
     * Runs once per instance after the superclass constructor and before setInfo, so each node
     * keeps the id it was given at creation.
     */
    private final String identifier = new GetIdRequest(context).fire().getId().toString();

    public KeyStoreTreeItem(EventContext context) {
        super(context, nodeName);
        // Sets the info using the raw nodeName and a description localized through this node's
        // context.
        setInfo(nodeName, new StringResource(this.context, description).toString());
        refresh();
    }

    public String getText() {
        // The display text is whatever toString returns in TreeItemBase.
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getId() {
        return identifier;
    }

    static {
        description = decode(toXorChars(""));
    }

    /**
     * Only a one-character input is altered, by XOR with 0x77; other lengths pass through as
     * copies.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x77;
        }
        return chars;
    }

    // Reverses the per-character XOR applied to the stored strings
    private static String decode(char[] array) {

        int length = array.length;

        // Each char is XORed with one of five keys chosen by i % 5; e.g. index 4 uses the default
        // key 119.
        for (int i = 0; length > i; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 119;
                    break;
            }
            array[i] ^= key;
        }

        // intern gives equal decoded strings one shared instance.
        return new String(array).intern();
    }
}
