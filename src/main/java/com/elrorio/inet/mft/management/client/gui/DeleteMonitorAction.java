/*
 * Deletes the directory monitor selected in a sorted table. It maps the selected view row to a
 * model index and asks for confirmation naming the monitor. It then runs a delete task for that
 * monitor on the named server and only afterwards removes the row from the local model. Any
 * Throwable from the task or the removal is reported through an ErrorEvent instead of propagating.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DeleteMonitorAction extends ContextAction {

    private static final String title =
    decodeChars(toCharBuffer(""));

    private static final String description =
    decodeChars(toCharBuffer(""));

    private static final String confirmTitle =
    decodeChars(toCharBuffer(""));

    private static final String confirmMessage =
    decodeChars(toCharBuffer(""));

    /**
     * The view whose model must be a TableSorter; actionPerformed reads the selection from it.
     */
    private final JTable table;

    /**
     * The underlying model; its indices, not the table's view indices, identify monitors.
     */
    private final DirectoryMonitorTableModel monitorModel;

    private final String serverName;

    public DeleteMonitorAction(
        EventContext context,
        String serverName,
        JTable table,
        DirectoryMonitorTableModel monitorModel
    ) {
        super(context, title, description);
        Assert.notNull(table);
        this.table = table;

        Assert.notNull(monitorModel);
        this.monitorModel = monitorModel;

        Assert.notNull(serverName);
        this.serverName = serverName;
    }



    public void actionPerformed(ActionEvent e) {
        // -1 means no row is selected, so the action does nothing.
        int tableIndex = table.getSelectedRow();
        if (tableIndex == -1) return;

        // Sorting reorders view rows, so for example view row 0 may be model row 3. Indexing
        // monitorModel with tableIndex directly would pick the wrong monitor.
        int modelIndex = ((TableSorter) table.getModel()).modelIndex(tableIndex);
        DirectoryMonitor destination = monitorModel.getMonitor(modelIndex);

        boolean closed = !confirmDelete(destination);
        if (closed) return;

        try {
            new DeleteMonitorTask(context, serverName, destination.getName()).runTask();
            // This line is reached only when runTask returns normally, so a failed delete leaves
            // the row in the table.
            monitorModel.removeMonitor(modelIndex);
        }
        catch (Throwable th) {
            new ErrorEvent(context, th, true).fire();
        }
    }


    /**
     * Returns true when the user confirms; the monitor's name is passed to show for display.
     */
    private boolean confirmDelete(DirectoryMonitor item) {
        Confirmation confirm = new Confirmation(context, confirmTitle, confirmMessage);
        return confirm.show(item.getName());
    }

	/**
	 * A one-character input gets an extra XOR with 0x16, the key's fifth value.
	 */
	private static char[] toCharBuffer(java.lang.String value) {
char[] buff = value.toCharArray();
if (buff.length == 1)
buff[0] ^= 0x16;
return buff;
}

// XORs each char with a five-byte repeating key
private static java.lang.String decodeChars(char[] buff){
for (int i = 0, x = buff.length; i < x; i++) {
                buff[i] = (char) (buff[i] ^ (i % 5 == 0 ? 0x2c : i % 5 == 1 ? 0x7b : i % 5 == 2 ? 0x28 : i % 5 == 3 ? 0x21 : 0x16 ));
            }
return new String(buff).intern();
}
}
