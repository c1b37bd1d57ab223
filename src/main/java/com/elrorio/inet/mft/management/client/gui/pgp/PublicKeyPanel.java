/*
 * Displays one named PGP public key ring as a tab holding a read-only table of five properties.
 * The constructor checks and stores both arguments and builds the table, whose first row asks the
 * ring's master key for its algorithm. It then fetches an id from the context, configures the
 * table and adds it as a tab titled with the key name. KeystorePanel reads getKeyName and
 * getKeyRing to rebuild a keystore, and toString to match names.
 */
package com.elrorio.inet.mft.management.client.gui.pgp;

import com.elrorio.inet.mft.management.client.gui.TabbedContainerPanel;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import org.bouncycastle.openpgp.PGPPublicKeyRing;

public class PublicKeyPanel extends TabbedContainerPanel implements TreeItem, Identifiable {

    /**
     * Set once in the static initializer and shared by all instances.
     */
    private static Icon icon;

    private final String keyName;
    private final PGPPublicKeyRing publicKeyRing;
    private final JTable table;
    private final String itemId;

    // Encoded strings

    private static final String[] labels = {
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars(""))};

    static {

        icon = new ImageIcon(PublicKeyPanel.class.getResource(decodeString(encodeChars(""))), "");

    }

    public PublicKeyPanel(EventContext context, String keyName, PGPPublicKeyRing keyRing) {
        super(context);

        Assert.notNull(keyName);
        this.keyName = keyName;

        Assert.notNull(keyRing);
        this.publicKeyRing = keyRing;

        // Both fields must be assigned before this point, because buildTableData reads
        // publicKeyRing and addTabPanel later reads keyName through toString.
        table = new JTable(
                buildTableData(),
                new Object[] {
                        new StringResource(this.context, labels[9]).toString(),
                        new StringResource(this.context, labels[8]).toString()});

        // Fetched from the context through a GetIdRequest, and fixed for the panel's lifetime.
        itemId = new GetIdRequest(this.context).fire().getId().toString();

        configureTable();
        addTabPanel();

    }

    public String getKeyName() {
        return keyName;
    }

    public PGPPublicKeyRing getKeyRing() {
        return publicKeyRing;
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

    @Override
    public String toString() {
        return keyName;
    }

    private void configureTable() {

        // Column 1 holds the values and is the only column given the tooltip renderer.
        table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        table.setCellSelectionEnabled(false);
        // With the table disabled it is display-only: rows cannot be selected or edited by the
        // user.
        table.setEnabled(false);

    }

    private void addTabPanel() {

        JPanel tabPanel = new JPanel(new BorderLayout());

        tabPanel.add(new JScrollPane(table), labels[0]);
        tabPanel.setBorder(UITools.createRecommendedBorder());

        // The tab title is the key name, taken through toString.
        tabbedPane.addTab(toString(), tabPanel);

    }

    private Object[][] buildTableData() {

        // Rows 1 and 4 both show this label as it stands, and rows 2 and 3 show labels[5]. None of
        // these values goes through StringResource; only the first column and the headers do.
        String id = labels[1];

        Object[][] data = new Object[5][2];

        data[0][0] = new StringResource(context, labels[4]).toString();
        // Row 0 is the only value computed from the key ring.
        data[0][1] = getKeyAlgorithm();
        data[1][0] = new StringResource(context, labels[3]).toString();
        data[1][1] = id;
        data[2][0] = new StringResource(context, labels[6]).toString();
        data[2][1] = labels[5];
        data[3][0] = new StringResource(context, labels[2]).toString();
        data[3][1] = labels[5];
        data[4][0] = new StringResource(context, labels[7]).toString();
        data[4][1] = id;

        return data;

    }

    private String getKeyAlgorithm() {

        try {
            // Bouncy Castle converts the master public key into a JCA key using the provider named
            // by labels[10], and getAlgorithm returns that key's JCA algorithm name.
            return publicKeyRing.getPublicKey().getKey(labels[10]).getAlgorithm();
        } catch (Exception e) {
            // Any failure, such as an unavailable provider or an unsupported algorithm, is logged
            // at WARNING and not rethrown, so the panel is still built.
            Logger.getLogger(labels[12]).log(Level.WARNING, labels[11], e);
        }

        // Reached only after a caught exception, and it becomes the row 0 value.
        return "";

    }

    /**
     * Only a single-character input is changed, by XOR with 52. Any other length is returned
     * unchanged.
     */
    private static char[] encodeChars(String val) {
        char[] ch = val.toCharArray();
        if (ch.length == 1) ch[0] ^= 52;
        return ch;
    }

    // XOR-decodes an obfuscated string with a five-value key
    private static String decodeString(char[] val) {
        // The mask is chosen by i % 5 and repeats every five characters. The array is overwritten
        // in place and the result is interned.
        for (int i = 0, len = val.length; len > i; ++i)
            val[i] ^= (i % 5 == 0) ? 24 : ((i % 5 == 1) ? 107 : ((i % 5 == 2) ? 96 : ((i % 5 == 3) ? 8 : 52)));
        return new String(val).intern();
    }

}
