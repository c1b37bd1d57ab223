/*
 * Runs the whole add-group flow on the event thread. It fetches the connection's resource names,
 * edits a fresh group with no file descriptors in a fixed-size dialog, and stores the group
 * synchronously through StoreGroupTask. Only after a successful store is the group appended to the
 * shared GroupTableModel. Any failure is reported as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

/**
 * Adds a group to a domain: the group editor opens on a blank group; the group is stored on the
 * server, then listed.
 */
final class AddGroupAction extends ContextAction {

    // resource keys of the label, its mnemonic and the dialog's title: hidden like those of the
    // sibling group actions
    private static final String actionName = "";
    private static final String actionDescription = "";
    private static final String dialogTitle = "";

    private final String connectionName;
    private final GroupTableModel groupStore;

    public AddGroupAction(EventContext context, String connectionName, GroupTableModel groupStore) {
        super(context, actionName, actionDescription);
        Assert.notNull(connectionName);
        this.connectionName = connectionName;
        Assert.notNull(groupStore);
        this.groupStore = groupStore;
    }

    public void actionPerformed(ActionEvent event) {
        // The editor needs the connection's resource names, which a ResourceEvent dispatched on
        // the context supplies.
        String[] resourceNames = new ResourceEvent(context, connectionName).dispatch().getResourceNames();
        GroupEditorPanel editorPanel =
                new GroupEditorPanel(context, new Group("", new VirtualFileDescriptor[0]), resourceNames);
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitle).toString(), editorPanel, context);
        dialog.setPacked(false);
        dialog.setSize(new Dimension(500, 400));
        // showDialog is true on cancel, and in that case nothing is stored or listed.
        if (showDialog(dialog))
            return;
        Group group = editorPanel.getGroup();
        try {
            // The store runs first: if it throws, addGroup is skipped and the table stays in step
            // with the server.
            new StoreGroupTask(context, connectionName, group).executeSync();
            groupStore.addGroup(group);
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    /**
     * The canceled flag is read after dispose, so the dialog's resources are released on both
     * paths.
     */
    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }
}
