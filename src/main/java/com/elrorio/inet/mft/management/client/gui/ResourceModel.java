/*
 * Table model that lists resource descriptors as rows and asks the handler of each resource's type
 * for a RowDescriptor, per cell, by dispatching a ResourceDescriptorEvent through the shared
 * EventContext. Rows change only through setResources, add and removeItem, and each of these fires
 * the matching table event so attached tables redraw. Column headers are looked up as string
 * resources in the same context, from four keys built once when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.resources.ResourceDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of a domain's resources; each row is shown through the
 * {@link RowDescriptor} that the resource type's handler gives for it.
 */
final class ResourceModel extends AbstractTableModel {
    private final EventContext context;
    /**
     * Holds ResourceDescriptor objects in display order; the table's row index is the index in
     * this list.
     */
    private final List rows = new ArrayList();

    /**
     * Resource keys of the four column headers, in the order getValueAt serves them: name, host,
     * port, user name.
     */
    private static final String[] columnKeys = new String[]{
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer(""))};

    public ResourceModel(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    public ResourceDescriptor[] getResources() {
        return (ResourceDescriptor[]) rows.toArray(new ResourceDescriptor[rows.size()]);
    }

    public void setResources(ResourceDescriptor[] resources) {
        Assert.notNull(resources);
        rows.clear();
        // addAll copies the elements, so later changes to the caller's array do not reach the
        // model.
        rows.addAll(Arrays.asList(resources));
        fireTableDataChanged();
    }

    public ResourceDescriptor getItem(int index) {
        return (ResourceDescriptor) rows.get(index);
    }

    public void add(ResourceDescriptor descriptor) {
        Assert.notNull(descriptor);
        rows.add(descriptor);
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    }

    public void removeItem(int index) {
        rows.remove(index);
        fireTableRowsDeleted(index, index);
    }

    /**
     * Matches by name alone, so a different descriptor with an equal name counts as contained.
     */
    public boolean contains(ResourceDescriptor descriptor) {
        for (int i = 0; i < rows.size(); i++) {
            if (getItem(i).getName().equals(descriptor.getName())) {
                return true;
            }
        }
        return false;
    }

    public int getColumnCount() {
        return columnKeys.length;
    }

    public int getRowCount() {
        return rows.size();
    }

    public String getColumnName(int columnIndex) {
        return new StringResource(context, columnKeys[columnIndex]).toString();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        RowDescriptor row;
        try {
            // A new event is dispatched for every cell requested, so drawing all four columns of
            // one row costs four dispatches.
            row = new ResourceDescriptorEvent(context, getItem(rowIndex)).dispatch().getResult();
        } catch (HandleException e) {
            // A failed dispatch is reported as an ErrorEvent and the cell gets null, so the
            // exception does not reach Swing.
            new ErrorEvent(context, e).fire();
            return null;
        }
        switch (columnIndex) {
            case 0:
                return row.getName();
            case 1:
                return row.getHost();
            case 2:
                return row.getPort();
            case 3:
                return row.getUsername();
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    private static char[] toCharBuffer(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x62);
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by its position modulo 5, so
     * positions 0 and 5 share a key, then returns the interned string.
     */
    private static String decodeChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x0f;
                    break;
                case 1:
                    key = 0x44;
                    break;
                case 2:
                    key = 0x2a;
                    break;
                case 3:
                    key = 0x71;
                    break;
                default:
                    key = 0x62;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
