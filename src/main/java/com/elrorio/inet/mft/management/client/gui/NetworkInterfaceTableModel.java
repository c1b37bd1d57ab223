/*
 * Read-only Swing table model listing network interfaces from the client options in three columns:
 * name, display name and the combined addresses. The interfaces are loaded once in the
 * constructor. Column headers are static keys turned into text through StringResource each time
 * Swing asks for them.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import javax.swing.table.AbstractTableModel;

public class NetworkInterfaceTableModel extends AbstractTableModel {

    private static final String[] columnNames;
    private final EventContext context;
    private NetworkInterfaceInfo[] interfaces;

    public NetworkInterfaceTableModel(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        // Any failure while loading the options, including an Error, leaves the table with zero
        // rows instead of failing construction.
        try {
            this.interfaces = ClientOptions.load(this.context).getNetworkInterfaces();
        } catch (Throwable e) {
            this.interfaces = new NetworkInterfaceInfo[0];
        }
 
    }

    public int getRowCount() {
        return this.interfaces.length;
    }

    public int getColumnCount() {
        return NetworkInterfaceTableModel.columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
  
        // The column index is not range-checked here; an index outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        return new StringResource(context, NetworkInterfaceTableModel.columnNames[column]).toString();
    }

    public Object getValueAt(int row, int col) {
        switch (col) {
            case 0: {
                return this.interfaces[row].getName();
            }
            case 1: {
                return this.interfaces[row].getDisplayName();
            }
            case 2: {
                // The address list is passed to StringTools.combine with an empty string as the
                // second argument.
                return StringTools.combine(this.interfaces[row].getAddresses(), "");
            }
            default: {
                // Any column past the third is rejected, and getColumnCount keeps Swing within
                // range.
                throw  new IndexOutOfBoundsException();
            }
        }
    }
    
    static {
        String[] array = new String[3];
        final int n = 0;
        array[n] = xorDecode(toXorChars(""));
        array[n + 1] = xorDecode(toXorChars(""));
        array[n + 2] = xorDecode(toXorChars(""));
        columnNames = array;
    }
    
    /**
     * A one-character input is additionally XORed with the fifth key value.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 86);
        }
        return chars;
    }
    
    /**
     * XORs each character with a key cycling through five values by index and interns the result.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= i % 5 == 0 ? 54 : i % 5 == 1 ? 57 : i % 5 == 2 ? 103 : i % 5 == 3 ? 114 : 86;
        }
        return new String(chars).intern();
    }
}
