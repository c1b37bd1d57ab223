/*
 * Swing action that moves the selected table row one place down through the model's
 * RowList.moveDown and keeps the moved row selected. When asked to listen to selection changes, it
 * enables itself only while a row other than the last is selected.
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

public final class MoveDownAction extends ContextAction
    implements ListSelectionListener {

  private final JTable table;
  private final RowList rowList;

  public MoveDownAction(EventContext context, JTable table) {
    this(context, table, false);
  }

  public MoveDownAction(EventContext context, JTable table,
      boolean listenSelection) {
    super(context, nameKey, descriptionKey);
    Assert.notNull(table);
    this.table = table;
    // The table's model must implement RowList, or this cast throws ClassCastException; the
    // selected view row is later passed to it unconverted.
    rowList = (RowList)this.table.getModel();
    // Without selection listening the enabled state is not updated by this class, so the caller
    // decides when the action is usable.
    if(listenSelection) {
      this.table.getSelectionModel().addListSelectionListener(this);
      updateEnabled();
    }
  }

  public void actionPerformed(ActionEvent event) {
    int selected = table.getSelectedRow();
    final int down = rowList.moveDown(selected);
    // Selecting the returned index keeps the same row highlighted, so repeated triggers keep
    // pushing it down.
    table.getSelectionModel().setSelectionInterval(down, down);
  }
  
  public void valueChanged(ListSelectionEvent event) {
    updateEnabled();
  }
  
  private void updateEnabled() {
    final int selected = table.getSelectedRow();
    // With 3 rows, selections 0 and 1 enable the action, while 2 (the last) or -1 (none) disable
    // it.
    setEnabled(selected != -1 && selected < table.getRowCount() - 1);
  }

  private static char[] toCharBuffer(String s) {
    char ch[] = s.toCharArray();
    if(ch.length == 1)
    {
      char _tmp = ch[0];
      ch[0] = (char)(_tmp ^ 85);
    }
    return ch;
  }

  // XOR-decodes an obfuscated string with a five-key cycle
  private static String decodeChars(char ach[])
  {
    for(int i = ach.length; --i >= 0;)
    {
      char c = ach[i];
      int j;
      switch(i % 5)
      { 
      case 0: 
        j = 33;
        break; 
      case 1: 
        j = 86;
        break; 
      case 2: 
        j = 123;
        break; 
      case 3: 
        j = 82;
        break; 
      default: 
        j = 85;
        break;
      }
      ach[i] = (char)(c ^ j);
    }

    return (new String(ach)).intern();
  }
  private static final String nameKey = decodeChars(toCharBuffer(""));
  private static final String descriptionKey = decodeChars(toCharBuffer(""));
  
}
