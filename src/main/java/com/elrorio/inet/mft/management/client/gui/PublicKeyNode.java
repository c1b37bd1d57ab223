/*
 * Shows one public key from a key store as a tree node with its own view. The node's label, text
 * and toString all return the key's alias. The view has one tab, named after the alias, holding a
 * read-only two-row table with the key's algorithm and creation date. A unique id is requested
 * once when the node is built and returned by getId for the rest of its life.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.BorderLayout;
import java.text.DateFormat;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * A public key of the key store tab ({@code KeyStorePanel}), the counterpart of a certificate's
 * {@link CertificateItem}: a node of the key store's tree, named by its alias, whose view shows the
 * key's algorithm and creation date.
 */
final class PublicKeyNode extends TabbedContainerPanel implements LabelProvider, TreeItem, Identifiable {

    /** The row and column names' keys are unknown (empty). */
    private static final String algorithmKey = "";
    private static final String createdKey = "";
    private static final String nameHeaderKey = "";
    private static final String valueHeaderKey = "";

    private final String alias;
    private final PublicKeyRecord publicKey;
    private final String uniqueId;

    /**
     * Null alias or key are rejected before anything is built.
     */
    PublicKeyNode(EventContext context, String alias, PublicKeyRecord publicKey) {
        super(context);
        Assert.notNull(alias);
        this.alias = alias;
        Assert.notNull(publicKey);
        this.publicKey = publicKey;
        // The id is fetched once here with a GetIdRequest and stored as a string, so repeated
        // getId calls return the same value.
        uniqueId = new GetIdRequest(this.context).fire().getId().toString();

        // Each row pairs a resource text with a value. The date uses the default locale's standard
        // date-time format.
        JTable table = new JTable(new Object[][]{
                {new StringResource(this.context, algorithmKey).toString(), publicKey.getKey().getAlgorithm()},
                {new StringResource(this.context, createdKey).toString(),
                        DateFormat.getDateTimeInstance().format(publicKey.getCreationDate())}},
                new Object[]{new StringResource(this.context, nameHeaderKey).toString(),
                        new StringResource(this.context, valueHeaderKey).toString()});
        // Disabling the table makes it display-only, so its cells cannot be edited or selected.
        table.setEnabled(false);
        table.getTableHeader().setReorderingAllowed(false);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
        panel.setBorder(UITools.createRecommendedBorder());
        tabbedPane.addTab(alias, panel);
    }

    public String getLabel() {
        return alias;
    }

    public PublicKeyRecord getPublicKey() {
        return publicKey;
    }

    /**
     * The text comes from toString, which is also the alias.
     */
    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        // The node has no icon, so this always returns null.
        return null;
    }

    public String getId() {
        return uniqueId;
    }

    @Override
    public String toString() {
        return alias;
    }
}
