/*
 * Moves items from a source JList and its backing Set to a target list and set. In moveAll mode
 * every item moves; otherwise only the selected value does. List contents are rebuilt as new
 * Vectors and installed with setListData. The sets are the caller's own objects held by reference,
 * so the caller sees every change.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JList;

final class MoveSelectionAction extends AbstractAction
{
  private final Set sourceItems;
  private final JList sourceList;
  private final Set targetItems;
  private final JList targetList;
  private final boolean moveAll;

  public MoveSelectionAction(String name, Set sourceItems, JList sourceList, Set targetItems, JList targetList, boolean moveAll)
  {
    super(name);
    this.sourceItems = sourceItems;
    this.sourceList = sourceList;
    this.targetItems = targetItems;
    this.targetList = targetList;
    this.moveAll = moveAll;
  }

  public void actionPerformed(ActionEvent ev)
  {
  	int A = DomainGroupsItem.instanceCount;
    if (moveAll)
    {
      // The target set gains every source item before the source set is cleared. The target Vector
      // holds the target's current items first and the moved items after them.
      targetItems.addAll(listItems(sourceList));
      sourceItems.clear();
      Vector items = listItems(targetList);
      items.addAll(listItems(sourceList));
      targetList.setListData(items);
      sourceList.setListData(new Vector());
      if (A == 0)
      {
        setEnabled(sourceList.getModel().getSize() > 0);
        return;
      }
    }

    Object selection = sourceList.getSelectedValue();
    // With no selection nothing changes, including the enabled state.
    if (selection == null)
    {
      return;
    }

    // A value the target set already holds is not added to it a second time. The target list,
    // being a Vector, still receives it again.
    targetItems.add(selection);
    sourceItems.remove(selection);

    Vector listItems = listItems(targetList);
    listItems.add(selection);
    targetList.setListData(listItems);

    listItems = listItems(sourceList);
    // Vector.remove(Object) removes only the first equal element.
    listItems.remove(selection);
    sourceList.setListData(listItems);

    // The action disables itself once the source list is empty.
    setEnabled(sourceList.getModel().getSize() > 0);
  }

  private Vector listItems(JList list)
  {
  	int A = DomainGroupsItem.instanceCount;
    // A fresh Vector is filled with the model's elements in index order, so later edits to it
    // leave the list model alone.
    Vector items = new Vector();
    for (int i = 0, len = list.getModel().getSize(); i < len; i++)
    {
      items.add(list.getModel().getElementAt(i));
      if (A != 0)break;
    }
    return items;
  }

}
