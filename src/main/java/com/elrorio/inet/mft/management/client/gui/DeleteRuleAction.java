/*
 * Moves the selected row of a table whose model is a RowList one place up and keeps that row
 * selected. When constructed with listenSelection, it listens to the table's selection and enables
 * itself only while a row other than the first is selected. Its label resource keys are computed
 * when the class loads by passing strings through toCharBuffer and decodeChars.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.RowList;

import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Moves the selected row of a table whose model is a {@link RowList} one place up;
 * the counterpart of {@link MoveDownAction}.
 */
public final class DeleteRuleAction extends ContextAction
    implements ListSelectionListener {

  private final JTable table;
  private final RowList rowList;

  public DeleteRuleAction(EventContext context, JTable table,
      boolean listenSelection) {
    super(context, nameKey, descriptionKey);
    Assert.notNull(table);
    this.table = table;
    // The table's model must be a RowList, or this cast throws ClassCastException.
    rowList = (RowList)this.table.getModel();
    if(listenSelection) {
      this.table.getSelectionModel().addListSelectionListener(this);
      updateEnabled();
    }
  }

  public void actionPerformed(ActionEvent event) {
    int selected = table.getSelectedRow();
    // The selection follows the row to the index that moveUp returns, so repeated use keeps moving
    // the same row upward.
    final int up = rowList.moveUp(selected);
    table.getSelectionModel().setSelectionInterval(up, up);
  }

  public void valueChanged(ListSelectionEvent event) {
    updateEnabled();
  }

  private void updateEnabled() {
    // Row 0 cannot move up and -1 means no selection, so both of them disable the action.
    setEnabled(table.getSelectedRow() > 0);
  }

  private static char[] toCharBuffer(String s) {
    char ch[] = s.toCharArray();
    if(ch.length == 1) {
      ch[0] = (char)(ch[0] ^ 0x3c);
    }
    return ch;
  }

  /**
   * Each char, starting from the last, is XORed with a key picked by its index modulo 5; the
   * resulting string is interned.
   */
  private static String decodeChars(char ach[]) {
    for(int i = ach.length; --i >= 0;) {
      int j;
      switch(i % 5) {
      case 0:
        j = 0x12;
        break;
      case 1:
        j = 0x6a;
        break;
      case 2:
        j = 0x27;
        break;
      case 3:
        j = 0x58;
        break;
      default:
        j = 0x3c;
        break;
      }
      ach[i] = (char)(ach[i] ^ j);
    }
    return (new String(ach)).intern();
  }

  private static final String nameKey = decodeChars(toCharBuffer(""));
  private static final String descriptionKey = decodeChars(toCharBuffer(""));
}
