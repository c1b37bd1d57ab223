/*
 * Shows a Properties object in a two-column, single-selection table inside a scroll pane and
 * returns the model's properties through getProperties. The constructor clones the input before
 * giving it to the table model, so the table never holds the caller's own object.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.PropertiesTableModel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Properties;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

final class PropertiesPanel extends ContextPanel {

    /**
     * This is the preferred visible height of the table in pixels; the viewport width comes from
     * the table's own preferred width.
     */
    private final static int viewportHeight = 250;

    private final PropertiesTableModel model = new PropertiesTableModel(this.context);

    private static final String[] strings;
    private final JTable table;

    static {
        strings = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars(""))};
    }

    public PropertiesPanel(EventContext context, Properties properties) {
        super(context);
        model.setProperties((Properties) properties.clone());
        table = new JTable(model);
        configureTable();
        layoutComponents();
    }

    public Properties getProperties() {
        return model.getProperties();
    }

    @Override
    public String toString() {
        return new StringResource(context, strings[2]).toString();
    }

    private void configureTable() {
        table.putClientProperty(strings[1], Boolean.TRUE);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        // Both columns may shrink to 5 pixels, and their preferred widths of 5 and 15 give the
        // second column the larger starting width.
        table.getColumnModel().getColumn(0).setMinWidth(5);
        table.getColumnModel().getColumn(0).setPreferredWidth(5);
        table.getColumnModel().getColumn(1).setMinWidth(5);
        table.getColumnModel().getColumn(1).setPreferredWidth(15);
        table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredSize().width, viewportHeight));
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        // strings[0] is the BorderLayout constraint under which the scroll pane is added.
        add(new JScrollPane(table), strings[0]);
        setBorder(UITools.createRecommendedBorder());
    }

    private static char[] toChars(String string) {
        char[] result = string.toCharArray();
        if (result.length == 1) {
            result[0] ^= 47;
        }
        return result;
    }

    private static String decode(char[] chars) {
        // This uses the same per-index XOR as the other panels with its own keys; for example,
        // index 3 gives 3 % 5 = 3, which selects 90. toChars XORs a lone character with 47 before
        // this step.
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= i % 5 == 0 ? 72 : i % 5 == 1 ? 1 : i % 5 == 2 ? 54 : i % 5 == 3 ? 90 : 47;
        }
        return new String(chars).intern();
    }
}
