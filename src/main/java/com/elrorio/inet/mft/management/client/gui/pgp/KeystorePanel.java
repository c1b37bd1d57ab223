/*
 * Shows a PGP keystore as a tree of key panels above a row of four action buttons, and turns the
 * current panels back into a keystore. The constructor copies every public and then every secret
 * key ring from the given PgpKeystore into panels via addPublicKey and addSecretKey, each of which
 * adds a node under the tree root and records the panel in the matching list. hasKey and
 * toKeystore read those two lists, not the tree, so removePanel has to take a panel out of both
 * the lists and the tree to keep them in step. When the static abortFlag is set at entry, each
 * loop in hasKey, toKeystore and loadKeystore stops after its first element.
 */
package com.elrorio.inet.mft.management.client.gui.pgp;

import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public final class KeystorePanel extends ContextPanel {

    /**
     * Every key panel is added as a direct child of this root node.
     */
    private final TreeNavigationPane tree = new TreeNavigationPane(new KeystoreRootItem(context, labels[0], ""));

    /**
     * Panels are kept in the order they were added, which is the order toKeystore writes them and
     * hasKey searches them. addPublicKey, addSecretKey and removePanel keep these lists in step
     * with the tree.
     */
    private final List publicKeyPanels = new ArrayList();
    private final List secretKeyPanels = new ArrayList();

    /**
     * Each action gets the shared context and this panel, and createButtons turns the four into
     * buttons in this field order.
     */
    private final Action addAction = new ImportPgpKeyAction(context, this);
    private final Action removeAction = new ExportKeyAction(context, this);
    private final Action exportAction = new CreateKeyAction(context, this);
    private final Action viewAction = new RemoveTabAction(context, this);

    /**
     * Static, so it is shared by every instance. Each loop method copies it once at entry, so a
     * change made while a loop runs does not affect that loop.
     */
    public static boolean abortFlag;

    // Encoded strings

    private static final String[] labels = {
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars(""))};

    public KeystorePanel(EventContext context, PgpKeystore keystore) {
        super(context);
        final boolean abortFlagValue = abortFlag;
        loadKeystore(keystore);
        layoutComponents();
        // If Event.counter is nonzero, abortFlag is set to the opposite of the value read at
        // entry. If the counter is zero, the flag is left as it was.
        if (Event.counter != 0) abortFlag = !abortFlagValue;
    }

    /**
     * Compares keyName exactly and case-sensitively with each panel's toString, which for both
     * panel types returns the key name. Public keys are searched before secret keys, and a null
     * keyName never matches, so the result is then false.
     */
    public boolean hasKey(String keyName) {

        final boolean abortFlagValue = abortFlag;

        for (int i = 0, len = publicKeyPanels.size(); i < len; ++i)
            if (((PublicKeyPanel) publicKeyPanels.get(i)).toString().equals(keyName))
                return true;
            else if (abortFlagValue) break;

        for (int j = 0, len = secretKeyPanels.size(); j < len; ++j)
            if (((SecretKeyPanel) secretKeyPanels.get(j)).toString().equals(keyName))
                return true;
            else if (abortFlagValue) break;

        return false;

    }

    /**
     * Builds a new PgpKeystore from the panels now in the lists, all public rings first and then
     * all secret rings, each under its panel's key name. Panels taken out by removePanel are left
     * out.
     */
    public PgpKeystore toKeystore() {

        final boolean abortFlagValue = abortFlag;
        PgpKeystore keystore = new PgpKeystore();

        for (int i = 0, len = publicKeyPanels.size(); i < len; ++i) {
            PublicKeyPanel reference = (PublicKeyPanel) publicKeyPanels.get(i);
            keystore.add(reference.getKeyName(), reference.getKeyRing());
            if (abortFlagValue) break;
        }

        for (int j = 0, len = secretKeyPanels.size(); j < len; ++j) {
            SecretKeyPanel reference = (SecretKeyPanel) secretKeyPanels.get(j);
            keystore.add(reference.getKeyName(), reference.getKeyRing());
            if (abortFlagValue) break;
        }

        return keystore;

    }

    /**
     * Casts whatever node the tree reports as selected to JPanel, in the form removePanel accepts.
     */
    public JPanel getSelectedPanel() {
        return (JPanel) tree.getSelectedNode();
    }

    /**
     * The panel goes into the tree first and then into the public list. addSecretKey does the same
     * with the secret list.
     */
    public void addPublicKey(String keyName, PGPPublicKeyRing keyRing) {

        PublicKeyPanel panel = new PublicKeyPanel(context, keyName, keyRing);
        tree.addNode(tree.getRoot(), panel);
        publicKeyPanels.add(panel);

    }

    public void addSecretKey(String keyName, PGPSecretKeyRing keyRing) {

        SecretKeyPanel panel = new SecretKeyPanel(context, keyName, keyRing);
        tree.addNode(tree.getRoot(), panel);
        secretKeyPanels.add(panel);

    }

    /**
     * A new panel is only ever added to one list, and List.remove leaves a list unchanged when the
     * panel is absent, so no type check is needed before removing from both. Matching uses equals,
     * which neither key panel class overrides.
     */
    public void removePanel(JPanel panel) {

        publicKeyPanels.remove(panel);
        secretKeyPanels.remove(panel);
        tree.removeNode(panel);

    }

    @Override
    public String toString() {
        // The text is resolved through StringResource on every call rather than cached.
        return new StringResource(context, labels[1]).toString();
    }

    /**
     * Each entry is cast to a String name and a key ring. An entry of any other type throws
     * ClassCastException, and loading stops at that entry.
     */
    private void loadKeystore(PgpKeystore keystore) {

        final boolean abortFlagValue = abortFlag;

        for (Iterator publicKeys = keystore.getPublicKeys(); publicKeys.hasNext();) {
            Map.Entry pair = (Map.Entry) publicKeys.next();
            addPublicKey((String) pair.getKey(), (PGPPublicKeyRing) pair.getValue());
            if (abortFlagValue) break;
        }

        for (Iterator secretKeys = keystore.getSecretKeys(); secretKeys.hasNext();) {
            Map.Entry pair = (Map.Entry) secretKeys.next();
            addSecretKey((String) pair.getKey(), (PGPSecretKeyRing) pair.getValue());
            if (abortFlagValue) break;
        }

    }

    private void layoutComponents() {
        // There is a twelve-pixel vertical gap between the tree and the button row. Both placement
        // constraints are taken from labels.
        setLayout(new BorderLayout(0, 12));
        add(tree, labels[3]);
        add(createButtons(), labels[2]);
        setBorder(UITools.createRecommendedBorder());
    }

    private JPanel createButtons() {
        // Each button is built from an Action, so enabling or disabling that action also enables
        // or disables its button.
        return UITools.createButtonsPanel(new JButton[] {
                new JButton(addAction),
                new JButton(removeAction),
                new JButton(exportAction),
                new JButton(viewAction)}, 0);
    }

    /**
     * Only a single-character input is changed, by XOR with 34. Input of any other length,
     * including empty, is returned unchanged.
     */
    private static char[] encodeChars(String val) {
        char[] ch = val.toCharArray();
        if (ch.length == 1) ch[0] ^= 34;
        return ch;
    }

    // XOR-decodes an obfuscated string with a five-value key
    private static String decodeString(char[] val) {
        // The XOR mask is chosen by i % 5, so it repeats every five characters. The array is
        // changed in place before being copied into the interned String.
        for (int i = 0, len = val.length; len > i; ++i)
            val[i] ^= (i % 5 == 0) ? 116 : ((i % 5 == 1) ? 116 : ((i % 5 == 2) ? 127 : ((i % 5 == 3) ? 65 : 34)));
        return new String(val).intern();
    }

}
