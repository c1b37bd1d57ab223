/*
 * Swing table model over an ordered, mutable list of IPAccessRule objects, showing address mask,
 * reason and an allowed or denied label in three columns. Column headers and the two status labels
 * are looked up once in the constructor. Each mutator changes the list and then fires
 * fireTableDataChanged so attached tables redraw, and moveUp and moveDown return the row's new
 * index for reselecting it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Internal class.
*/
final class IPAccessRuleTableModel extends AbstractTableModel
    implements RowList {

  private static final String allowedKey = decodeString(decodeChars(""));
  private static final String deniedKey = decodeString(decodeChars(""));

  /**
   * Sized from the static columnKeys array, which is initialized with the class and so is ready
   * before this instance field.
   */
  private final String[] columnNames = new String[columnKeys.length];
  private final String allowedText;
  private final String deniedText;
  private final List rules;

  public IPAccessRuleTableModel(EventContext context, 
      IPAccessRule[] rules) {
    for(int i = 0; i < columnNames.length; ++i) {
      columnNames[i] = new StringResource(context, columnKeys[i]).toString();
    }
    this.rules = new ArrayList();
    allowedText = new StringResource(context, allowedKey).toString();
    deniedText = new StringResource(context, deniedKey).toString();
    // Goes through setRules so the initial array is copied into the list the same way later
    // replacements are.
    setRules(rules);
  }

  public IPAccessRule[] getRules() {
    // Returns a fresh array; reordering it does not change the model, though the rule objects
    // themselves are shared.
    return (IPAccessRule[])rules
        .toArray(new IPAccessRule[rules.size()]);
  }

  public void setRules(IPAccessRule[] rules) {
    this.rules.clear();
    // The list is cleared first, so setRules replaces rather than appends, and the caller's array
    // is not kept.
    this.rules.addAll(Arrays.asList(rules));
    fireTableDataChanged();
  }

  public IPAccessRule getRule(int index) {
    return (IPAccessRule)rules.get(index);
  }

  public void addRule(IPAccessRule rule) {
    // Duplicates are accepted; containsRule, which relies on IPAccessRule.equals, lets callers
    // check first.
    rules.add(rule);
    fireTableDataChanged();
  }

  public void replaceRule(int index, IPAccessRule rule) {
    rules.set(index, rule);
    fireTableDataChanged();
  }
  
  public void removeRule(int index) {
    rules.remove(index);
    fireTableDataChanged();
  }

  public boolean containsRule(IPAccessRule rule) {
    return rules.contains(rule);
  }

  public int moveUp(int index) {
    int move = index;
    if(index > 0) {
      --move;
      // Removing and reinserting one slot earlier swaps the row with its upper neighbour, e.g.
      // index 2 moves to 1 and 1 is returned; index 0 is left alone and 0 is returned.
      rules.add(move, rules.remove(index));
      fireTableDataChanged();
    }
    return move;
  }

  public int moveDown(int index) {
    int move = index;
    int size = getRowCount() - 1;
    // The last row cannot move further: with 3 rows, index 1 moves to 2, while index 2 stays and
    // is returned as is.
    if(index < size) {
      ++move;
      rules.add(move, rules.remove(index));
      fireTableDataChanged();
    }
    return move;
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  public int getRowCount() {
    return rules.size();
  }

  public Object getValueAt(int row, int col) {
    final IPAccessRule rule = getRule(row);
    final Object result;
    switch(col) {
      case 0:
        result = rule.getAddressMask();
        break;
      case 1:
        result = rule.getReason();
        break;
      case 2:
        result = rule.isAllowed() ? allowedText : deniedText;
        break;
      // Only columns 0 to 2 exist; any other column index throws IndexOutOfBoundsException.
      default:
        throw new IndexOutOfBoundsException();
    }
    return result;
  }

  @Override
  public String getColumnName(int column) {
    return columnNames[column];
  }

  private static char[] decodeChars(String s) {
    char ch[] = s.toCharArray();
    if(ch.length == 1)
    {
      char _tmp = ch[0];
      ch[0] = (char)(_tmp ^ 108);
    }
    return ch;
  }

  // XOR-decodes an obfuscated string with a five-key cycle
  private static String decodeString(char ach[])
  {
    for(int i = ach.length; --i >= 0;)
    {
      char c = ach[i];
      int j;
      switch(i % 5)
      { 
      case 0: 
        j = 34;
        break; 
      case 1: 
        j = 55;
        break; 
      case 2: 
        j = 14;
        break; 
      case 3: 
        j = 41;
        break; 
      default: 
        j = 108;
        break;
      }
      ach[i] = (char)(c ^ j);
    }

    return (new String(ach)).intern();
  }
  private static final String columnKeys[] = {
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))
  };
  
}
