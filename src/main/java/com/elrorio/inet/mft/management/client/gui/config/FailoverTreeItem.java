/*
 * Tree entry for failover service settings: a tabbed container whose one tab holds a
 * FailoverServicePanel built from the given FailoverServiceConfiguration. getConfiguration reads
 * the current values back from that panel. isServiceEnabled returns the panel's verify result,
 * computed on every call. The item text and tab name are resolved through StringResource each
 * time.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.TabbedContainerPanel;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class FailoverTreeItem extends TabbedContainerPanel implements TreeItem {
    /**
     * Set once in the static block from a resource found through AppearanceTreeItem's class in the
     * same package.
     */
    private static final Icon icon;

    private final FailoverServicePanel failoverPanel;
    /**
     * Entry 0 is the resource key for the item text and entry 1 the key for the tab name.
     */
    private static final String[] strings = {decodeString(encodeChars("")),
            decodeString(encodeChars(""))};

    static {
        icon = new ImageIcon(AppearanceTreeItem.class.getResource(decodeString(encodeChars(""))), "");
    }

    /**
     * Any Throwable raised while building the panel reaches the caller.
     */
    public FailoverTreeItem(EventContext context, FailoverServiceConfiguration configuration) throws Throwable {
        super(context);

        failoverPanel = new FailoverServicePanel(this.context, configuration);
        addTabs();
    }

    public FailoverServiceConfiguration getConfiguration() {
        return failoverPanel.getConfiguration();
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
        // The result comes from verify on the panel, not from a stored flag.
        return failoverPanel.verify();
    }

    @Override
    public String toString() {
        return new StringResource(context, strings[0]).toString();
    }

    private void addTabs() {
        tabbedPane.addTab(failoverPanel.toString(), failoverPanel);
    }

    /**
     * A one-character literal is XORed with 0x4f here, and decodeString then XORs index 0 with
     * 0x16.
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
        // index 5 gives 5 % 5 = 0, so it uses 0x16, the same key as index 2.
        int length = ac.length;
        for (int i = 0; (length = ac.length) > i; i++) {
            switch (i % 5) {
                case 0:
                    ac[i] ^= 0x16;
                    break;
                case 1:
                    ac[i] ^= 0x4a;
                    break;
                case 2:
                    ac[i] ^= 0x16;
                    break;
                case 3:
                    ac[i] ^= 0x51;
                    break;
                default:
                    ac[i] ^= 0x4f;
                    break;
            }
        }
        return new String(ac).intern();
    }
}
