/*
 * Lets the user edit the group shown in the selected table row. The selected view row is mapped
 * through the sorter to a model index, and the group array is copied out of GroupTableModel. The
 * group is then edited in a GroupEditorPanel inside a StandardDialog. If the user confirms, the
 * edited group is stored with StoreGroupTask and the updated array is written back to the model.
 * The connection name picks both the resource names offered in the editor and the target of the
 * store.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class EditGroupAction extends ContextAction {

  private static final String actionName = decodeChars(toCharBuffer(""));
  private static final String actionDescription = decodeChars(toCharBuffer(""));
  private static final String dialogTitle = decodeChars(toCharBuffer(""));

  private final JTable table;
  private final GroupTableModel groupStore;
  private final String connectionName;


  public EditGroupAction(EventContext context, String connectionName, JTable table, GroupTableModel groupStore) {
    super(context, actionName, actionDescription);
    Assert.notNull(table);
    this.table = table;
    Assert.notNull(groupStore);
    this.groupStore = groupStore;
    Assert.notNull(connectionName);
    this.connectionName = connectionName;
  }

  public void actionPerformed(ActionEvent event) {
    int viewIndex = table.getSelectedRow();
    // -1 means no row is selected, so there is nothing to edit.
    if (viewIndex==-1)
      return;
    TableSorter tableModel = (TableSorter)table.getModel();
    // The table's model must be a TableSorter, or the cast fails. The conversion is needed because
    // the selection counts rows in sorted view order, while getGroups is in model order: view row
    // 0 may be model row 3.
    int modelIndex = tableModel.modelIndex(viewIndex);
    List<Group> groups = new ArrayList<Group>(Arrays.asList(groupStore.getGroups()));
    // Removing the group leaves a gap that add at the same index later fills, so the edited group
    // keeps its position. The list is a copy, so a cancel leaves the model untouched.
    Group group = groups.remove(modelIndex);
    String[] resourceNames = new ResourceEvent(context, connectionName).dispatch().getResourceNames();
    GroupEditorPanel editorPanel = new GroupEditorPanel(context, group, resourceNames);
    StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitle).toString(), editorPanel, context);
    dialog.setPacked(false);
    dialog.setSize(new Dimension(500, 400));
    // showDialog returns true on cancel, so nothing is stored.
    if (showDialog(dialog))
      return;
    group = editorPanel.getGroup();
    try {
      new StoreGroupTask(context, connectionName, group).executeSync();
      // The model is updated only after the synchronous store returns without throwing. On any
      // failure it keeps the old array.
      groups.add(modelIndex, group);
      groupStore.setGroups(groups.toArray(new Group[groups.size()]));
    } catch (Throwable e) {
      new ErrorEvent(context, e, true).fire();
    }
  }

  /**
   * Shows the dialog, disposes it, then reads isCanceled. The cancelled state must therefore still
   * be readable after dispose.
   */
  private boolean showDialog(StandardDialog dialog) {
    dialog.setVisible(true);
    dialog.dispose();
    return dialog.isCanceled();
  }

  /**
   * A one-character input is first XORed with a fixed value. Other lengths pass through unchanged.
   */
  private static char[] toCharBuffer(String text) {
    char[] chars = text.toCharArray();
    if (chars.length == 1)
      chars[0]^=0x61;
    return chars;
  }

  /**
   * XORs each character in place with one of five values chosen by its index modulo 5, so index 7
   * takes the third value. The result is then interned.
   */
  private static String decodeChars(char[] chars) {
    int i = 0;
    for (int length=chars.length; i<length; i++)
      chars[i]^=(i%5==0?52:i%5==1?23:i%5==2?101:i%5==3?61:97);
    return new String(chars).intern();
  }
}
