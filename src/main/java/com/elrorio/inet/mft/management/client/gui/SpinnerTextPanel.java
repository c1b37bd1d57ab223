/*
 * A panel with a spinner row above a scrolling text area. The row holds a title label, an integer
 * spinner, a hint label and an apply button. The button runs an ApplyAction built with the service
 * name and this panel. getValue and setText are the panel's public points for reading the spinner
 * and writing the text area. Title and hint texts come from string resources whose keys are built
 * when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

final class SpinnerTextPanel extends JPanel
{
  /**
   * Kept for the string resource lookups in initLabels, and asserted non-null.
   */
  private final EventContext context;
  private final JLabel label;
  private final IntegerSpinner spinner;
  private final JLabel hintLabel;
  private final Action action;
  private final JButton button;
  private final JTextArea textArea;
  private static final String titleKey = decode(toChars(""));
  private static final String hintKey = decode(toChars(""));
  private static final String[] labels = new String[]
    {
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars(""))
    };

  public SpinnerTextPanel(EventContext context, String serviceName)
  {
    super();
    int A = PanelState.counter;

    Assert.notNull(context);
    this.context = context;

    label = new JLabel();
    spinner = new IntegerSpinner(1L, 1000L, 10L, 10L);
    hintLabel = new JLabel();
    // This panel is passed in before its text area field is assigned, so ApplyAction's constructor
    // cannot rely on that field.
    action = new ApplyAction(this.context, serviceName, this);
    button = new JButton(action);
    textArea = new JTextArea();
    
    // Both helpers run only after every final field is assigned.
    initLabels();
    layoutComponents();

    if (Event.instanceCount != 0)
    {
      A++;
      PanelState.counter = A;
    }
  }

  public int getValue()
  {
    // Returns the spinner's current value as an int.
    return spinner.getIntValue();
  }

  public void setText(String text)
  {
    textArea.setText(text);
  }

  public String toString()
  {
    return labels[2];
  }

  private void initLabels()
  {
    // Each label text comes from a string resource looked up in the panel's context.
    label.setText(new StringResource(context, titleKey).toString());
    hintLabel.setText(new StringResource(context, hintKey).toString());
  }

  private void layoutComponents()
  {
    // The 12-pixel vertical gap separates the spinner row from the text area. Both are placed with
    // constraint strings from the labels array.
    this.setLayout(new BorderLayout(0, 12));
    this.add(createSpinnerRow(), labels[0]);
    this.add(new JScrollPane(textArea), labels[1]);
    this.setBorder(UITools.createRecommendedBorder());
  }

  private JComponent createSpinnerRow()
  {
    // finish is called after the single addSpinner row has been added.
    StandardPanel spinnerPanel = new StandardPanel();
    spinnerPanel.addSpinner(label, spinner, hintLabel, button);
    spinnerPanel.finish();
    return spinnerPanel;
  }



// Decodes an obfuscated string constant
private static char[] toChars(String s) {
	// Only a one-character input gets the extra XOR with a tab character.
	char[] chars = s.toCharArray();
	if (chars.length == 1) {
		chars[0] = (char)(chars[0] ^ '\t');
	}
	return chars;
}

private static String decode(char[] chars) {
	// Each char is XORed with the key for index mod 5. For example, index 4 uses key 9. The result
	// is interned.
	for (int i = 0, len = chars.length; i < len; i++) {
		int key;
		switch (i % 5) {
			case 0: key = 25; break;
			case 1: key = 22; break;
			case 2: key = 75; break;
			case 3: key = 57; break;
			default: key = 9; break;
		}
		chars[i] = (char)(chars[i] ^ key);
	}
	return new String(chars).intern();
}
}
