/*
 * Shows the key pairs of a KeyPairMap as CertificateNode entries under the root of a tree
 * navigation pane, with a row of buttons bound to key pair actions. The entries list mirrors the
 * tree's certificate nodes in insertion order, and addEntry and removeEntry keep both in sync.
 * getKeyPairMap rebuilds a fresh map from that list, so edits reach the caller only through its
 * return value. Each action gets this panel so it can read the selection, as
 * ImportCertificateAction does through getSelectedEntry.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.inet.mft.management.client.gui.ActionButton;
import com.elrorio.util.Assert;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class KeyPairListPanel extends JPanel {
    private static final String panelTitle;
    private final EventContext context;
    /**
     * A child context built on the panel's context and passed only to the ActionButton.
     */
    private final EventContext panelContext;
    private final TreeNavigationPane navigationPane;
    /**
     * Raw list of CertificateNode objects in the order they were added; the casts below rely on it
     * holding nothing else.
     */
    private final List entries;
    private final Action getKeyAction;
    private final Action showKeyAction;
    private final Action removeKeyAction;
    private final Action exportKeyAction;
    private final Action generateKeyAction;
    private final JButton generateKeyButton;

    public KeyPairListPanel(EventContext context, KeyPairMap store) {
        Assert.notNull(context);
        this.context = context;
        // The actions are created before loadEntries runs, and buttons are built only in
        // layoutComponents, after the entries exist.
        panelContext = new CommonEventContext(this.context);
        navigationPane = new TreeNavigationPane(new KeyStoreTreeItem(context));
        entries = new ArrayList();
        getKeyAction = new ImportKeyPairAction(this.context, this);
        showKeyAction = new ImportCertificateAction(this.context, this);
        removeKeyAction = new ExportKeyPairAction(this.context, this);
        exportKeyAction = new GenerateKeyPairAction(this.context, this);
        generateKeyAction = new DeleteKeyPairAction(this.context, this);
        generateKeyButton = new ActionButton(this.context, panelContext, this);
        loadEntries(store);
        layoutComponents();
    }

    /**
     * Builds a new map on each call from the current entries, using each node's alias and record;
     * the map passed to the constructor is not updated.
     */
    public KeyPairMap getKeyPairMap() {
        KeyPairMap store = new KeyPairMap();
        for (int i = 0, n = entries.size(); i < n; i++) {
            CertificateNode node = (CertificateNode) entries.get(i);
            store.set(node.getAlias(), node.getKeyPairRecord());
            if (KeyPairListPanel.breakFlag != 0) {
                break;
            }
        }
        return store;
    }

    /**
     * Linear scan with case-sensitive equals; a null alias gives false.
     */
    public boolean containsAlias(String alias) {
        for (int i = 0, n = entries.size(); i < n; i++) {
            if (((CertificateNode) entries.get(i)).getAlias().equals(alias)) {
                return true;
            }
            if (KeyPairListPanel.breakFlag != 0) {
                break;
            }
        }
        return false;
    }

    /**
     * Returns null when nothing is selected or when the selected node is not a CertificateNode,
     * for example the root.
     */
    public CertificateNode getSelectedEntry() {
        JComponent node = navigationPane.getSelectedNode();
        return ((node instanceof CertificateNode) ? (CertificateNode) node : null);
    }

    /**
     * New nodes always go directly under the root, and the tree and the list are updated together.
     */
    public void addEntry(CertificateNode node) {
        navigationPane.addNode(navigationPane.getRoot(), node);
        entries.add(node);
    }

    public void removeEntry(CertificateNode node) {
        entries.remove(node);
        navigationPane.removeNode(node);
    }

    @Override
    public String toString() {
        return new StringResource(context, panelTitle).toString();
    }

    /**
     * Entries are added in the order getAliases returns them.
     */
    private void loadEntries(KeyPairMap map) {
        String[] aliases = map.getAliases();
        for (int i = 0; i < aliases.length; i++) {
            String alias = aliases[i];
            KeyPairRecord record = map.get(alias);
            addEntry(new CertificateNode(context, alias, record));
            if (KeyPairListPanel.breakFlag != 0) {
                break;
            }
        }
    }

    private void layoutComponents() {
        setLayout(new BorderLayout(0, 12));
        add(navigationPane, labels[0]);
        add(this.createButtonPanel(), labels[1]);
        setBorder(UITools.createRecommendedBorder());
    }

    /**
     * All six buttons get the same margin and width, then are placed as two groups of three
     * through addButtons. generateKeyButton is the prebuilt ActionButton, not one made from an
     * Action.
     */
    private JPanel createButtonPanel() {
        JButton getKeyButton = new JButton(getKeyAction);
        JButton showKeyButton = new JButton(showKeyAction);
        JButton removeKeyButton = new JButton(removeKeyAction);
        JButton exportKeyButton = new JButton(exportKeyAction);
        JButton generateCertificateButton = new JButton(generateKeyAction);
        JButton[] buttons = { getKeyButton, showKeyButton, removeKeyButton, exportKeyButton, generateKeyButton,
            generateCertificateButton };
        UITools.setRecommendedMargin(buttons);
        UITools.makeSameWidth(buttons);
        StandardPanel buttonPanel = new StandardPanel();
        buttonPanel.addButtons(new JButton[] { exportKeyButton, showKeyButton, generateKeyButton });
        buttonPanel.addButtons(new JButton[] { getKeyButton, removeKeyButton, generateCertificateButton });
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panel.add(buttonPanel);
        return panel;
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(char[] chars) {
        // Each char is XORed with a key picked by its index modulo 5, in place, and the result is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int position = i % 5;
            char key;
            if (position == 0) {
                key = '\r';
            } else if (position == 1) {
                key = 'S';
            } else if (position == 2) {
                key = '\'';
            } else if (position == 3) {
                key = '6';
            } else {
                key = '.';
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Only a one-char input is pre-XORed, with 0x2e.
     */
    private static char[] toChars(String value) {
        if (value.toCharArray().length == 1) {
            char[] aValue = value.toCharArray();
            aValue[0] = (char) (aValue[0] ^ 0x2e);
            return aValue;
        } else {
            return value.toCharArray();
        }
    }

    private static final String[] labels;
    public static int breakFlag;

    static {
        panelTitle = KeyPairListPanel
            .decodeString(toChars(""));

        // Two entries: the BorderLayout constraints used in layoutComponents, in the order
        // navigationPane, then button panel.
        labels = new String[] {
            KeyPairListPanel
                .decodeString(toChars("")),
            KeyPairListPanel
                .decodeString(toChars("")) };
    }
}
