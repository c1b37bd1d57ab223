/*
 * A standard dialog showing a single-selection list of strings, with the first item preselected,
 * at a fixed size of 400 by 270 rather than a packed size. A DoubleClickHandler is given the
 * dialog and can confirm it through triggerOk, which runs the dialog's OK handling.
 * getSelectedText returns the chosen item's text.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public final class ListSelectionDialog extends StandardDialog
{
  private final JList list;
  private static final String titleKey = decodeString(prepareChars(""));
  private static final String layoutConstraint = decodeString(prepareChars(""));
  private static final Dimension dialogSize = new Dimension(400, 270);


  public ListSelectionDialog(EventContext context, String[] items)
  {
    // Passing null as the first argument gives the dialog no owner window. The content panel uses
    // a BorderLayout so the list can be placed with a layout constraint.
    super(null, new StringResource(context, titleKey).toString(), new JPanel(new BorderLayout()), context);

    list = new JList(items);
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // getSelectedText depends on this preselection. With an empty items array nothing is selected
    // and getSelectedValue returns null.
    list.setSelectedIndex(0);
    list.addMouseListener(new DoubleClickHandler(this));

    getContent().add(new JScrollPane(list), layoutConstraint);
    packed = false;
    // packed is cleared before the fixed size is set.
    setSize(dialogSize);
    // Closing from the window frame disposes the dialog instead of only hiding it.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
  }

  public String getSelectedText()
  {
    return "" + list.getSelectedValue().toString() + "";
  }

  /**
   * A static package hook, so a helper holding the dialog can run its OK handling without a
   * subclass.
   */
  static void triggerOk(ListSelectionDialog dialog)
  {
    dialog.onOKAction();
  }

// Decodes an obfuscated string constant
private static char[] prepareChars(String text) {
	// Only a one-character input gets the extra XOR with '5'.
	char[] chars = text.toCharArray();
	if (chars.length == 1) {
		chars[0] = (char)(chars[0] ^ '5');
	}
	return chars;
}

private static String decodeString(char[] chars) {
	// Each char is XORed with the key for index mod 5, and the result is interned.
	for (int i = 0, len = chars.length; i < len; i++) {
		int key;
		switch (i % 5) {
			case 0: key = 84; break;
			case 1: key = 45; break;
			case 2: key = 35; break;
			case 3: key = 118; break;
			default: key = 53; break;
		}
		chars[i] = (char)(chars[i] ^ key);
	}
	return new String(chars).intern();
}
}
