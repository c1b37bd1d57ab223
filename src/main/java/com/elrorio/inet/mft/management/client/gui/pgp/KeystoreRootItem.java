/*
 * Provides the root node of the keystore tree: a tree item with a shared icon, an id for each
 * instance and one info entry holding resolved label text. The constructor passes the name to
 * TreeItemBase, stores the label text under labelKey, and only then calls refresh. getText returns
 * the inherited toString.
 */
package com.elrorio.inet.mft.management.client.gui.pgp;

import com.elrorio.inet.mft.management.client.gui.TreeItemBase;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class KeystoreRootItem extends TreeItemBase implements TreeItem, Identifiable {

    /**
     * Requested from the context once, at construction, so getId returns the same value for the
     * life of the node.
     */
    private final String itemId = new GetIdRequest(this.context).fire().getId().toString();

    /**
     * Set once in the static initializer and shared by every root item.
     */
    private final static Icon icon;

    // Encoded strings

    private static final String labelKey = decodeString(xorChars(""));

    static {

        // The resource is looked up through this class when the class is initialized, before any
        // instance exists.
        icon = new ImageIcon(KeystoreRootItem.class.getResource(decodeString(xorChars(""))), "");

    }

    public KeystoreRootItem(EventContext context, String name, String label) {
        super(context, name);

        // The label argument is a resource key, and StringResource turns it into display text
        // before it is stored.
        setInfo(labelKey, new StringResource(this.context, label).toString());

        // Called after setInfo so that the refresh sees the stored label.
        refresh();

    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getId() {
        return itemId;
    }

    /**
     * Only a single-character input is changed. Longer or empty input passes through unchanged.
     */
    private static char[] xorChars(String line) {
        char[] val = line.toCharArray();
        if (val.length == 1) val[0] ^= 121;
        return val;
    }

    // XOR-decodes an obfuscated string with a five-value key
    private static String decodeString(char[] val) {
        // The mask cycles by position modulo five and overwrites the array in place, using this
        // class's own mask values.
        for (int i = 0, len = val.length; len > i; ++i)
            val[i] ^= (i % 5 == 0) ? 89 : ((i % 5 == 1) ? 121 : ((i % 5 == 2) ? 93 : ((i % 5 == 3) ? 3 : 121)));
        return new String(val).intern();
    }

}
