/*
 * Table model whose rows wrap service descriptors in ServiceDescriptorSource objects obtained by
 * dispatching a ServiceEvent per descriptor. A descriptor that no handler resolves is logged as a
 * warning and left out, so the row count can be smaller than the input. Four columns show host,
 * type, key alias and name, with headers resolved through StringResource once at construction;
 * every change to the row list is followed by fireTableDataChanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

final class ServiceDescriptorTableModel extends AbstractTableModel {

    /**
     * The length sets getColumnCount, and position i must match case i in getValueAt.
     */
    private static final String[] columnKeys = {
          fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))};
    private final EventContext context;
    private final String[] columnNames;
    private final List items;
    private final Logger logger;
    /**
     * Entry 0 names the logger; entries 2 and 1 go before and after the descriptor in each
     * warning.
     */
    private static final String[] logMessages = {
          fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
          fromXorChars(toXorChars(""))};

    public ServiceDescriptorTableModel(EventContext context, ServiceDescriptor[] descriptors) {
        super();

        Assert.notNull(context);
        this.context = context;

        columnNames = new String[columnKeys.length];
        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = new StringResource(this.context, columnKeys[i]).toString();
        }

        // items and logger are set before setDescriptors because it fills the list and may log.
        this.items = new ArrayList();
        logger = Logger.getLogger(logMessages[0]);
        setDescriptors(descriptors);
    }

    /**
     * Returns a new array, so later changes to the model do not change it.
     */
    public ServiceDescriptorSource[] getItems() {
        return (ServiceDescriptorSource[])items.toArray(new ServiceDescriptorSource[items.size()]);
    }

    public ServiceDescriptor[] getDescriptors() {
        ServiceDescriptor[] result = new ServiceDescriptor[items.size()];
        for (int i = 0, count = items.size(); i < count; i++) {
            result[i] = ((ServiceDescriptorSource)items.get(i)).getDescriptor();
        }
        return result;
    }

    /**
     * Clears the rows first, so a failed descriptor leaves only a warning; listeners are notified
     * once after the loop.
     */
    public void setDescriptors(ServiceDescriptor[] descriptors) {
        items.clear();
        for (int i = 0; i < descriptors.length; i++) {
            ServiceDescriptor descriptor = descriptors[i];
            try {
                // dispatch throws HandleException when no handler supplies a result.
                ServiceDescriptorSource item = new ServiceEvent(context, descriptor).dispatch().getResult();
                items.add(item);
            } catch (HandleException e) {
                logger.log(Level.WARNING, logMessages[2] + descriptor + logMessages[1]);
            }
        }
        fireTableDataChanged();
    }

    public ServiceDescriptor getDescriptor(int row) {
        return ((ServiceDescriptorSource)items.get(row)).getDescriptor();
    }

    /**
     * When resolution fails the table is left unchanged and no change event fires.
     */
    public void addDescriptor(ServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        try {
            ServiceDescriptorSource pair = new ServiceEvent(context, descriptor).dispatch().getResult();
            items.add(pair);
            fireTableDataChanged();
        } catch (HandleException e) {
            logger.log(Level.WARNING, logMessages[2] + descriptor + logMessages[1]);
        }
    }

    /**
     * The row must already exist, since List.set throws IndexOutOfBoundsException otherwise; on
     * resolution failure the old row stays.
     */
    public void replaceDescriptor(int row, ServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        try {
            ServiceDescriptorSource pair = new ServiceEvent(context, descriptor).dispatch().getResult();
            items.set(row, pair);
            fireTableDataChanged();
        } catch (HandleException e) {
            logger.log(Level.WARNING, logMessages[2] + descriptor + logMessages[1]);
        }
    }

    public void removeRow(int index) {
        items.remove(index);
        fireTableDataChanged();
    }

    /**
     * Compares with equals against the wrapped descriptor of each row in turn.
     */
    public boolean containsDescriptor(ServiceDescriptor other) {
        for (int i = 0, count = items.size(); i < count; i++) {
            if (((ServiceDescriptorSource)items.get(i)).getDescriptor().equals(other)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True as soon as any row's validatePort accepts host and port; false for an empty model.
     */
    public boolean containsMatch(String host, int port) {
        for (int i = 0, count = items.size(); i < count; i++) {
            if (((ServiceDescriptorSource)items.get(i)).validatePort(host, port)) {
                return true;
            }
        }
        return false;
    }

    /**
     * index - 1 is computed before remove(index--), so the row moves one place up and the returned
     * index is its new position: index 3 becomes 2. Index 0 returns 0 without change.
     */
    public int moveUp(int index) {
        if (index > 0) {
            items.add(index - 1, items.remove(index--));
            fireTableDataChanged();
        }
        return index;
    }

    /**
     * index + 1 is computed before the row is removed, so with rows a, b, c and index 0, a is
     * removed and reinserted at 1, giving b, a, c and returning 1. The last row is returned
     * unchanged.
     */
    public int moveDown(int index) {
        if (index < getRowCount() - 1) {
            items.add(index + 1, items.remove(index++));
            fireTableDataChanged();
        }
        return index;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return items.size();
    }

    /**
     * Any column index outside 0 to 3 throws IndexOutOfBoundsException.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        ServiceDescriptorSource src = (ServiceDescriptorSource)items.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return src.getHost();
            case 1:
                return src.getType();
            case 2:
                return src.getKeyAlias();
            case 3:
                return src.getName();
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * Only a one-char string has its char XORed with 44; other lengths pass through unchanged.
     */
    private static char[] toXorChars(final String raw) {
        char[] result = raw.toCharArray();
        if (result.length == 1) {
            result[0] ^= 44;
        }
        return result;
    }

    // Reverses the XOR obfuscation of a string constant
    private static String fromXorChars(final char[] xored) {
        // Keys are picked by index mod 5 and repeat every five chars, so index 4 uses 44; the
        // array is changed in place.
        for (int i = 0; i < xored.length; i++) {
            int k = 0;
            switch (i % 5) {
                case 0:
                    k = 22;
                    break;
                case 1:
                    k = 10;
                    break;
                case 2:
                    k = 8;
                    break;
                case 3:
                    k = 80;
                    break;
                default:
                    k = 44;
                    break;
            }
            xored[i] ^= k;
        }
        return new String(xored).intern();
    }
}
