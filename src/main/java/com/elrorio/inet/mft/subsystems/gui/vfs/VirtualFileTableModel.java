/*
 * Table model over a list of VirtualFileDescriptor, with three columns per row. The columns are
 * the path with a trailing separator, a display name chosen by descriptor type, and the
 * nine-letter permissions string from a shared AccessPermissionsCodec. Every mutator changes the
 * list and then fires a full data-changed event, so listening tables redraw all rows. Column
 * titles come from resources, keyed by strings[0] + column number + strings[1].
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public final class VirtualFileTableModel extends AbstractTableModel {
	/**
	 * Static and shared by all models, since the codec has no instance fields.
	 */
	private static final AccessPermissionsCodec permissionsFormatter = new AccessPermissionsCodec();
	private final Resources resources = new Resources(strings[2]);

	/**
	 * Row i of the table is element i of this list.
	 */
	private final List<VirtualFileDescriptor> descriptors = CollectionTools.newLinkedList();

    public VirtualFileDescriptor[] getDescriptors() {
    	return descriptors.toArray(new VirtualFileDescriptor[descriptors.size()]);
    }

    /**
     * Replaces all rows and keeps the order of values.
     */
    public void setDescriptors(VirtualFileDescriptor[] values) {
    	descriptors.clear();
    	descriptors.addAll(CollectionTools.list(values));
        fireTableDataChanged();
    }

    public VirtualFileDescriptor getDescriptor(int index) {
    	return descriptors.get(index);
    }
    
    public void addDescriptor(VirtualFileDescriptor value) {
    	descriptors.add(value);
        fireTableDataChanged();
    }
    
    public void setDescriptorAt(VirtualFileDescriptor value, int index) {
    	descriptors.set(index, value);
        fireTableDataChanged();
    }
    
    public void removeDescriptor(int index) {
    	descriptors.remove(index);
        fireTableDataChanged();
    }

    /**
     * Removes the row and reinserts it one place earlier; for example, index 2 becomes 1. An index
     * of 0 or below is returned unchanged and fires no event.
     */
    public int moveUp(int index) {
    	if (index > 0) {
    		int targetIndex = index - 1;
    		descriptors.add(targetIndex, descriptors.remove(index));
            fireTableDataChanged();
    		return targetIndex;
    	}
    	return index;
    }

    /**
     * With 4 rows, index 1 becomes 2, while index 3 stays 3 and fires no event.
     */
    public int moveDown(int index) {
    	if (index < getRowCount() - 1) {
    		int targetIndex = index + 1;
    		descriptors.add(targetIndex, descriptors.remove(index));
            fireTableDataChanged();
    		return targetIndex;
    	}
    	return index;
    }

    public int getColumnCount() {
		return 3;
	}

	public int getRowCount() {
		return descriptors.size();
	}

	/**
	 * A row out of range throws from the list's get; a column outside 0..2 throws
	 * IndexOutOfBoundsException.
	 */
	public Object getValueAt(int row, int column) {
		VirtualFileDescriptor descriptor = descriptors.get(row);
		switch (column) {
			case 0: return getPathText(descriptor);
			case 1: return getDisplayName(descriptor);
			case 2: return permissionsFormatter.formatPermissions(descriptor.getAccessPermissions());
			default: throw new IndexOutOfBoundsException();
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public String getColumnName(int column) {
		// The int is concatenated as text, so column 1 gives strings[0] + "1" + strings[1].
		return resources.getString(strings[0] + column + strings[1]);
	}
	
	/**
	 * If PathUtils.separator() returns "/", then "docs" shows as "docs/" and "docs/" stays as it
	 * is.
	 */
	private String getPathText(VirtualFileDescriptor value) {
		String path = value.getPath();
		return path.endsWith(PathUtils.separator())
				? path
				: path + PathUtils.separator();
	}
	
	/**
	 * Local descriptors show their real path, remote ones their name, and any other type an empty
	 * string.
	 */
	public String getDisplayName(VirtualFileDescriptor value) {
		if (value instanceof VirtualLocalFileDescriptor) {
			return ((VirtualLocalFileDescriptor)value).getRealPath();
		} else if (value instanceof VirtualRemoteFileDescriptor) {
			return ((VirtualRemoteFileDescriptor)value).getName();
		}
		return "";
	}
	
	/**
	 * Built at class load, before the resources field initializer reads strings[2].
	 */
	private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                xorDecode(toXorChars(""))};

        /**
         * Pre-masks only a one-character string, by XOR with 56.
         */
        private static char[] toXorChars(String s) {
                char[] chars = s.toCharArray();
                if (chars.length == 1) {
                        chars[0] ^= 56;
                }
                return chars;
        }

        // Unmasks a string table entry with a repeating five-value XOR key.
        private static String xorDecode(char[] chars) {
                // Position j uses key {5, 88, 86, 57, 56}[j % 5]; for example, j = 3 gives key 57.
                for (int j = 0; j < chars.length; j++) {
                        int key;
                        switch (j % 5) {
                                case 0:
                                        key = 5;
                                        break;
                                case 1:
                                        key = 88;
                                        break;
                                case 2:
                                        key = 86;
                                        break;
                                case 3:
                                        key = 57;
                                        break;
                                default:
                                        key = 56;
                                        break;
                        }
                        chars[j] = (char) (chars[j] ^ key);
                }
                // Interning lets equal entries share one String instance.
                return new String(chars).intern();
        }

}
