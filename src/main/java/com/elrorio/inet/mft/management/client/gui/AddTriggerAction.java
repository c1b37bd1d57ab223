/*
 * Runs a trigger wizard, builds a trigger from it and adds it to the table's model. If the model
 * already holds that trigger, a notification shows the trigger's name and the wizard opens again.
 * Canceling the wizard ends the action with the model unchanged. Label and description texts come
 * from a static array that the two private char helpers fill once, when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class AddTriggerAction extends ContextAction
{
  private final JTable table;
  private static final String[] labels = new String[]
    {
      decodeChars(toCharBuffer("")),
      decodeChars(toCharBuffer("")),
      decodeChars(toCharBuffer("")),
      decodeChars(toCharBuffer(""))
    };

  public AddTriggerAction(EventContext context, JTable table)
  {
    // The first two array entries become the action's label and description; the other two are
    // used by the duplicate notification.
    super(context, labels[0], labels[1]);

    Assert.notNull(table);
    this.table = table;
  }

  public void actionPerformed(ActionEvent ev)
  {
  	int A = AbstractPropertyPanel.instanceCount;
    // The table's model must be a TriggerTableModel, or this cast throws ClassCastException.
    TriggerTableModel model = (TriggerTableModel)table.getModel();

    // A single wizard is created here and shown again on every loop pass.
    TriggerWizard2 wizard = new TriggerWizard2(context);
    Trigger trigger;
    while(true)
    {
      if (showDialog(wizard))
      {
        return;
      }

      trigger = wizard.buildTrigger();
      if (!model.containsTrigger(trigger))
      {
        break;
      }
      new Notification(context, labels[3], labels[2], 0).show(trigger.getName());
	if (A != 0)
		break;
      
    }

    // Reached only after the loop exits with a built trigger, never after a cancel.
    model.addTrigger(trigger);
  }

  private boolean showDialog(TriggerWizard2 wizard)
  {
    // The wizard is shown, then disposed, and only after that is its canceled flag read. A true
    // result means the user canceled.
    wizard.setVisible(true);
    wizard.dispose();
    return wizard.isCanceled();
  }



// Decodes an obfuscated string constant
private static char[] toCharBuffer(String buffer) {
	// Only a one-character input gets this extra XOR with '&', before the positional pass in
	// decodeChars.
	char[] chars = buffer.toCharArray();
	if (chars.length == 1) {
		chars[0] = (char)(chars[0] ^ '&');
	}
	return chars;
}

private static String decodeChars(char[] chars) {
	// Each char is XORed in place with one of five keys chosen by its index mod 5. For example,
	// index 7 gives 7 % 5 = 2 and key 39. The result is interned, so equal results share one
	// String instance.
	for (int i = 0, len = chars.length; i < len; i++) {
		int key;
		switch (i % 5) {
			case 0: key = 85; break;
			case 1: key = 53; break;
			case 2: key = 39; break;
			case 3: key = 117; break;
			default: key = 38; break;
		}
		chars[i] = (char)(chars[i] ^ key);
	}
	return new String(chars).intern();
}
}
