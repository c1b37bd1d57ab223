/*
 * Presents the client's license as a read-only table with two columns, a label and a value. The
 * rows are built once in the constructor from ClientOptions and never refreshed. Each label comes
 * from a localized string resource, and the expiration date is formatted for the configured
 * locale. If loading fails, the error is reported and the table still has four rows, with any
 * cells not yet filled left null.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.StringResource;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.table.AbstractTableModel;

public class LicenseTableModel extends AbstractTableModel {
    
    // private/protected static final: -------------------------------------

    private static final String ownerLabelKey = decode(xorChars(""));
    private static final String typeLabelKey = decode(xorChars(""));
    private static final String hostLabelKey = decode(xorChars(""));
    private static final String expirationLabelKey = decode(xorChars(""));
    /**
     * Used as the SimpleDateFormat pattern for the expiration date.
     */
    private static final String dateFormatPattern = decode(xorChars(""));
    /**
     * Resolved in place of a value when the license has no expiration date; the next key does the
     * same for a missing host.
     */
    private static final String noExpirationLabelKey = decode(xorChars(""));
    private static final String defaultHostLabelKey = decode(xorChars(""));
    /**
     * Its length sets getColumnCount and must match the width of rows, or getValueAt would index
     * past the end of a row.
     */
    private static final String[] columnNameKeys;

    static {
        columnNameKeys = new String[]{decode(xorChars("")), decode(xorChars(""))};        
    }

    
    // private: ------------------------------------------------------------
    
    private final EventContext eventContext;
    /**
     * Always four rows of two cells, label first and value second.
     */
    private final Object[][] rows;
    
    
    // public: -------------------------------------------------------------

    public LicenseTableModel(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        // Built eagerly, so constructing the model loads the license, dispatches a
        // ConfigurationEvent and may fire an ErrorEvent.
        rows = buildRows();
    }

    public int getRowCount() {
        return rows.length;
    }

    public int getColumnCount() {
        return columnNameKeys.length;
    }

    @Override
    public String getColumnName(int column) {
        // Resolved on every call, with no caching.
        return new StringResource(eventContext, columnNameKeys[column]).toString();
    }

    public Object getValueAt(int row, int column) {
        // Indexes outside four rows or two columns throw ArrayIndexOutOfBoundsException.
        return rows[row][column];
    }
    
       
    // private: ------------------------------------------------------------
    
    private Object[][] buildRows() {
        // Cells are filled in order. If the configuration dispatch fails, rows 0 to 2 and the
        // label of row 3 are already set, and rows[3][1] stays null.
        Object[][] rows = new Object[4][2];
        try {
            License license = ClientOptions.load(eventContext).getLicense();
            rows[0][0] = new StringResource(eventContext, ownerLabelKey).toString();
            rows[0][1] = license.getOwner();
            rows[1][0] = new StringResource(eventContext, typeLabelKey).toString();
            rows[1][1] = license.getType();
            rows[2][0] = new StringResource(eventContext, hostLabelKey).toString();
            rows[2][1] = (license.getHost() != null) ? license.getHost() : new StringResource(eventContext, defaultHostLabelKey).toString();
            rows[3][0] = new StringResource(eventContext, expirationLabelKey).toString();
            ConfigurationEvent event = new ConfigurationEvent(eventContext).dispatch();
            // The locale comes from the dispatched configuration, not from the JVM default.
            DateFormat format = new SimpleDateFormat(dateFormatPattern, event.getConfiguration().getLocale());
            rows[3][1] = (license.getExpirationDate() != null) ? format.format(license.getExpirationDate()) : new StringResource(eventContext, noExpirationLabelKey).toString();
        } catch (Throwable e) {
            // The failure is reported but not rethrown, so the constructor still completes with
            // the partly filled rows.
            new ErrorEvent(eventContext, e, true).fire();
        }        
        return rows;
    }
    private static char[] xorChars(String data) {
        char[] s = data.toCharArray();
        if (s.length == 1) s[0] ^= 0x3E;
        return s;
    }
    
    // XOR-decodes an encoded string constant
    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // Each character is XORed in place with one of five values chosen by its index modulo
            // 5.
            chars[i] ^= i % 5 == 0 ? 0x5D : i % 5 == 1 ? 0x4E : i % 5 == 2 ? 0x6B : i % 5 == 3 ? 0x70 : 0x3E;
        }
        return new String(chars).intern();
    }

    public static boolean unused = false;
}
