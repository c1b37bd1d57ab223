/*
 * Presents an ordered list of directory monitors as a nine-column Swing table and lets callers
 * add, replace, remove and reorder them. The model keeps its own list, filled from the array
 * passed in, and every change calls fireTableDataChanged so attached tables redraw. Cell values
 * are read straight from each monitor, except the timeout, which is shown divided by 1000, and the
 * quota, which is formatted in megabytes through StringResource.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class DirectoryMonitorTableModel extends AbstractTableModel implements RowList {

	private static final String headerTitle = xorToString(xorToChars(""));
    private static final String[] columnNames = { xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")) };
	private static final long BYTES_PER_MB = 1024 * 1024;

	private final EventContext context;
	/**
	 * Sets the table's row order; indexes passed to the accessors are indexes into this list, and
	 * out-of-range ones throw IndexOutOfBoundsException.
	 */
	private final List monitors;

	public DirectoryMonitorTableModel(EventContext context,
			DirectoryMonitor[] monitors) {
		Assert.notNull(context);

		this.context = context;
		this.monitors = new ArrayList();

		// Copies the array's elements into the list, so later changes to the caller's array don't
		// reach the model.
		setMonitors(monitors);
	}

	public DirectoryMonitor[] getMonitors() {
		return (DirectoryMonitor[]) monitors.toArray(new DirectoryMonitor[monitors.size()]);
	}

	public void setMonitors(DirectoryMonitor[] monitors) {
		// Replaces the contents rather than appending to them: the list is cleared first.
		this.monitors.clear();
		this.monitors.addAll(Arrays.asList(monitors));

		fireTableDataChanged();
	}

	public DirectoryMonitor getMonitor(int index) {
		return (DirectoryMonitor) monitors.get(index);
	}

	public void addMonitor(DirectoryMonitor monitor) {
		Assert.notNull(monitor);

		monitors.add(monitor);
		fireTableDataChanged();
	}

	public void setMonitor(int index, DirectoryMonitor monitor) {
		Assert.notNull(monitor);

		monitors.set(index, monitor);
		fireTableDataChanged();
	}

	public void removeMonitor(int index) {
		monitors.remove(index);
		fireTableDataChanged();
	}

	public boolean containsMonitor(DirectoryMonitor monitor) {
		return monitors.contains(monitor);
	}

	/**
	 * Example: with rows A, B, C, moveUp(2) removes C and inserts it at 1, giving A, C, B, and
	 * returns 1; moveUp(0) changes nothing and returns 0.
	 */
	public int moveUp(int index) {
		if (index > 0) {
			int to = index - 1;
			monitors.add(to, monitors.remove(index));
			fireTableDataChanged();
			return to;
		}
		return index;
	}

	public int moveDown(int index) {
		// On the last row, or when the list is empty, the index is returned unchanged and no event
		// is fired.
		if (index < getRowCount() - 1) {
			int to = index + 1;
			monitors.add(to, monitors.remove(index));
			fireTableDataChanged();
			return to;
		}
		return index;
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public int getRowCount() {
		return monitors.size();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		DirectoryMonitor monitor = getMonitor(rowIndex);
		switch (columnIndex) {
			case 0:
				return monitor.getName();
			case 1:
				return monitor.getPathname();
			case 2:
				// Integer division truncates: a timeout of 2500 shows as 2.
				return new Long(monitor.getTimeout() / 1000);
			case 3:
				return formatQuota(monitor);
			case 4:
				return monitor.getOwner();
			case 5:
				return monitor.getMonitorAdding();
			case 6:
				return monitor.getMonitorChanging();
			case 7:
				return monitor.getMonitorDeleting();
			case 8:
				return monitor.getMonitorRecursively();
			default:
				// Any column past the nine names throws, which matches getColumnCount().
				throw new IndexOutOfBoundsException();
		}
	}

	public String getColumnName(int index) {
		return new StringResource(context, columnNames[index]).toString();
	}

	private Object formatQuota(DirectoryMonitor monitor) {
		DirectoryQuota quota = monitor.getQuota();
		// A monitor without a quota shows an empty cell.
		if (quota == null) {
			return null;
		}
		// Both values are truncated to whole megabytes: 3,670,016 bytes gives 3.
		Long current = new Long(quota.getCurrentValue() / BYTES_PER_MB);
		Long size = new Long(quota.getValue() / BYTES_PER_MB);
		return new StringResource(context, headerTitle,
				new Object[] { current, size }).toString();
	}

    /**
     * Converts the literal to a char array, XORing a lone char once more.
     */
    private static char[] xorToChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 51);
        }

        return chars;
    }

    /**
     * XORs each char in place with a key cycled by index modulo 5 and returns the interned string.
     */
    private static String xorToString(char[] chars) {
        int length = chars.length;

        for(int i = 0; length > i; ++i) {
            int key;
            switch(i % 5) {
            case 0:
                key = 4;
                break;
            case 1:
                key = 108;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 58;
                break;
            default:
                key = 51;
            }

            chars[i] = (char)(chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }
}
