/*
 * Builds a read-only, tabbed view of the first certificate in a KeyPairRecord and also acts as a
 * tree item with alias text, an icon and an id. The constructor needs the record before anything
 * else. It builds the two-column table rows from that record, fetches an id by firing a
 * GetIdRequest on the event context, then configures the table and adds one tab holding it. Every
 * label and pattern constant is produced once, at class load, by decodeString. The tab title is
 * taken from the alias only in the constructor, so a later setAlias changes getText and toString
 * but not that title.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.inet.mft.management.client.gui.ConfigurationEvent;
import com.elrorio.inet.mft.management.client.gui.TabbedContainerPanel;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.BorderLayout;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * A node for displaying X.509 certificate attributes
 */
public class CertificateNode extends TabbedContainerPanel implements TreeItem, Identifiable {

    /**
     * Each constant is made by passing a literal through encodeChars and then decodeString during
     * static initialisation; the decoded text is used as a resource key, a layout constraint, a
     * date pattern or a resource path.
     */
    private static final String tableConstraint = decodeString(encodeChars(""));

    private static final String algorithmLabel = decodeString(encodeChars(""));

    private static final String typeLabel = decodeString(encodeChars(""));

    private static final String versionLabel = decodeString(encodeChars(""));

    private static final String serialNumberLabel = decodeString(encodeChars(""));

    private static final String issuerLabel = decodeString(encodeChars(""));

    private static final String subjectLabel = decodeString(encodeChars(""));

    private static final String notBeforeLabel = decodeString(encodeChars(""));

    private static final String notAfterLabel = decodeString(encodeChars(""));

    private static final String signatureLabel = decodeString(encodeChars(""));

    private static final String dateFormatPattern = decodeString(encodeChars(""));

    private static final String nameHeader = decodeString(encodeChars(""));

    private static final String valueHeader = decodeString(encodeChars(""));

    private static final String iconPath = decodeString(encodeChars(""));

    /**
     * Shared by every instance and loaded once through this class's class loader when the class is
     * initialised.
     */
    private static Icon icon = new ImageIcon(CertificateNode.class.getClassLoader().getResource(
            iconPath), "");

    /**
     * Mutable alias returned by getAlias, toString and getText; never null because both the
     * constructor and setAlias assert it.
     */
    private String name;

    private final KeyPairRecord keyPairRecord;

    private final JTable table;

    private final String id;

    public CertificateNode(EventContext context, String name, KeyPairRecord keyPairRecord) {
        super(context);
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(keyPairRecord);
        this.keyPairRecord = keyPairRecord;
        // buildDetailRows reads keyPairRecord, so the record must be assigned before this line;
        // the two column headers are resolved through StringResource against this node's context.
        this.table = new JTable(buildDetailRows(), new Object[] {
                new StringResource(this.context, nameHeader).toString(),
                new StringResource(this.context, valueHeader).toString() });
        // The id is requested once and cached, so getId returns the same value for the node's
        // whole life.
        this.id = new GetIdRequest(this.context).fire().getId().toString();
        configureTable();
        addToTabs();
    }

    public String getAlias() {
        return name;
    }

    public void setAlias(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public KeyPairRecord getKeyPairRecord() {
        return keyPairRecord;
    }

    /**
     * Only the record is updated; the table rows were built in the constructor and are not rebuilt
     * here.
     */
    public void setCertificates(Certificate[] certificates) {
        keyPairRecord.setCertificates(certificates);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }

    private void configureTable() {
        // Column 1 holds the values, which can be long (for example the hex signature), so it gets
        // a renderer that shows tooltips.
        table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        table.setCellSelectionEnabled(false);
        // Disabling the table, together with the settings above, leaves it display-only, with no
        // selection and no editing.
        table.setEnabled(false);
    }

    private void addToTabs() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(table), tableConstraint);
        panel.setBorder(UITools.createRecommendedBorder());
        tabbedPane.addTab(toString(), panel);
    }

    private Object[][] buildDetailRows() {
        // Only element 0 is shown, so the record must hold at least one certificate; an empty
        // array throws ArrayIndexOutOfBoundsException inside the constructor.
        Certificate certificate = keyPairRecord.getCertificates()[0];
        // The size is fixed at nine rows. For a certificate that is not an X509Certificate, only
        // rows 0 and 1 are filled, and rows 2 to 8 stay null in both columns.
        Object[][] rows = new Object[9][2];
        rows[0][0] = new StringResource(context, algorithmLabel).toString();
        rows[0][1] = certificate.getPublicKey().getAlgorithm();
        rows[1][0] = new StringResource(context, typeLabel).toString();
        rows[1][1] = certificate.getType();
        if (certificate instanceof X509Certificate) {
            X509Certificate x509Certificate = (X509Certificate) certificate;
            rows[2][0] = new StringResource(context, versionLabel).toString();
            rows[2][1] = Integer.toString(x509Certificate.getVersion());
            rows[3][0] = new StringResource(context, serialNumberLabel).toString();
            rows[3][1] = x509Certificate.getSerialNumber().toString();
            rows[4][0] = new StringResource(context, issuerLabel).toString();
            rows[4][1] = x509Certificate.getIssuerX500Principal().getName();
            rows[5][0] = new StringResource(context, subjectLabel).toString();
            rows[5][1] = x509Certificate.getSubjectX500Principal().getName();
            // The date pattern is combined with the locale from the current configuration, so the
            // validity dates follow that locale.
            DateFormat format = new SimpleDateFormat(dateFormatPattern,
                    new ConfigurationEvent(context).getConfiguration().getLocale());
            rows[6][0] = new StringResource(context, notBeforeLabel).toString();
            rows[6][1] = format.format(x509Certificate.getNotBefore());
            rows[7][0] = new StringResource(context, notAfterLabel).toString();
            rows[7][1] = format.format(x509Certificate.getNotAfter());
            rows[8][0] = new StringResource(context, signatureLabel).toString();
            // The raw signature bytes are shown as text produced by HexFormat.formatData.
            rows[8][1] = HexFormat.formatData(x509Certificate.getSignature());
        }
        return rows;
    }

    /**
     * Decodes the array in place. Each char is XORed with a key chosen by its index mod 5 (7, 1,
     * 11, 87, 8). length1 counts down from the length, so the index length2 - length1 runs from 0
     * upward. For example, the char at index 3 is XORed with 87, and the char at index 5 starts
     * the cycle again with 7. The result is interned.
     */
    private static String decodeString(char[] chars) {
        int length2;
        int length1;
        char[] charArray = chars;
        if ((length2 = (length1 = charArray.length)) > 0)
            do {
                int ch = charArray[length2 - length1];
                switch ((length2 - length1) % 5) {
                case 0:
                    ch ^= 7;
                    break;
                case 1:
                    ch ^= 1;
                    break;
                case 2:
                    ch ^= 11;
                    break;
                case 3:
                    ch ^= 87;
                    break;
                default:
                    ch ^= 8;
                    break;
                }
                charArray[length2 - length1] = ((char) ch);
            } while ((length1 -= 1) > 0);
        chars = charArray;
        return new String(chars).intern();
    }

    /**
     * A string of exactly one char has that char XORed with 8 first. It is then XORed with 7 at
     * index 0 in decodeString. Any other length is returned as its plain char array.
     */
    private static char[] encodeChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] = ((char) (cs[0] ^ 8));
        return cs;
    }
}
