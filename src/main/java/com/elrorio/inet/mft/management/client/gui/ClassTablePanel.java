/*
 * Shows the classes from the ClientSettings registry in a single-selection table inside a scroll
 * pane with the recommended border. toString supplies the panel's label from the first key.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientSettings;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

final class ClassTablePanel extends ContextPanel {

    static private final String keys[];
    private final ClassListTableModel model;
    private final JTable table;

    public ClassTablePanel(EventContext context) {
        super(context);
        ClientSettings clientSettings = new ClientSettings(this.context);
        // The registry's classes are read once here and handed to the table model.
        Class classes[] = clientSettings.getRegistry().getClasses();

        model = new ClassListTableModel(context, classes);
        table = new JTable(model);
        // configureTable needs the table built first. Column 1 must exist in the model, or
        // getColumn throws.
        configureTable();
        layoutComponents();
    }

    public String toString() {
        return keys[0];
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        add(new JScrollPane(table), keys[1]);
        setBorder(UITools.createRecommendedBorder());
    }

    private void configureTable() {
        table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Cells whose column class is Class use KeyedDescriptorPanel. Column 1 keeps the tooltip
        // renderer set on the column above, because a column renderer wins over the default
        // renderer.
        table.setDefaultRenderer(java.lang.Class.class, new KeyedDescriptorPanel());
        // Fixing column order keeps the renderer on column 1 attached to the same data.
        table.getTableHeader().setReorderingAllowed(false);
    }

    static {
        keys = (new String[]{
                decodeString(encodeChars("")),
                decodeString(encodeChars(""))
        });
    }


    static private char[] encodeChars(String st) {
        // toCharArray gives a new array, so XOR-ing a one-character input here leaves the source
        // string unchanged; longer inputs are returned untouched.
        char array[] = st.toCharArray();
        if (array.length == 1) array[0] ^= 0x31;
        return array;
    }

    // Decodes a string constant with a five-key XOR cycle.
    static private String decodeString(char array[]) {
        int len = array.length;
        char resultArray[] = array;
        for (int i = 0; i < len; ++i) {
            resultArray[i] ^= (i % 5) == 0 ? 49 : ((i % 5) == 1 ? 111 : ((i % 5) == 2 ? 75 : ((i % 5) == 3 ? 12 : 49)));
        }
        return new String(resultArray).intern();
    }
}
