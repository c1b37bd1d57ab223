/*
 * Wizard step that collects a key name, an algorithm and a key size. The constructor lays out a
 * marked text field and two combo boxes in a GridBagPanel, then adds a description to the note
 * panel. The getters read the current entries, and isCorrect rejects an empty name. All labels and
 * messages are resolved through StringResource with the given context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.gui.tools.WizardPanel;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

final class KeyPairSettingsPanel extends FormPanel implements WizardPanel {

  public static final String title = decodeString(encodeChars(""));
  public static final String descriptionText = decodeString(encodeChars(""));
  private static final String nameLabelText = decodeString(encodeChars(""));
  private static final String algorithmLabelText = decodeString(encodeChars(""));
  private static final String sizeLabelText = decodeString(encodeChars(""));
  private static final String validationTitle = decodeString(encodeChars(""));
  private static final String nameRequiredMessage = decodeString(encodeChars(""));
  private static final String[] algorithms = new String[] {
    decodeString(encodeChars("")), decodeString(encodeChars(""))
  };
  /**
   * getKeySize casts the selection to Integer, so entries must stay Integer objects.
   */
  private static final Integer[] keySizes = new Integer[] {
    new Integer(1024), new Integer(2048)
  };
  /**
   * Width of the name field, in columns, as passed to JTextField.
   */
  private static final int columns = 15;

  private final JTextField nameField;
  private final JComboBox algorithmCombo;
  private final JComboBox keySizeCombo;


  public KeyPairSettingsPanel(EventContext context) {
    super(context, new GridBagPanel());
    GridBagPanel panel = (GridBagPanel)contentPanel;
    nameField = new JTextField(columns);
    // Only the name row gets a MarkedLabel. The name is also the only field isCorrect checks.
    panel.addLine(new MarkedLabel(new StringResource(context, nameLabelText).toString()), nameField);
    algorithmCombo = new JComboBox(algorithms);
    panel.addLine(new JLabel(new StringResource(context, algorithmLabelText).toString()), algorithmCombo);
    keySizeCombo = new JComboBox(keySizes);
    panel.addLine(new JLabel(new StringResource(context, sizeLabelText).toString()), keySizeCombo);
    // Passes this panel's toString, the localized title, as the first argument.
    notePanel.addContentLabel(toString(), new StringResource(context, descriptionText).toString());
  }

  public String getKeyName() {
    return nameField.getText();
  }

  public String getAlgorithm() {
    // The combo holds only the algorithms strings, and JComboBox selects the first one by default.
    return (String)algorithmCombo.getSelectedItem();
  }

  public int getKeySize() {
    return ((Integer)keySizeCombo.getSelectedItem()).intValue();
  }

  /**
   * On a verification failure it shows the message and moves focus to the component that failed,
   * then returns false. Otherwise it returns true.
   */
  public boolean isCorrect() {
    try {
      ComponentVerifier.notEmpty(nameField, nameRequiredMessage);
      return true;
    } catch (VerificationException ex) {
      new Notification(context, validationTitle, ex.getMessage()).show();
      ex.getComponent().requestFocus();
      return false;
    }
  }

  public String toString() {
    return new StringResource(context, title).toString();
  }

  /**
   * A one-character input is first XORed with a fixed value. Other lengths pass through unchanged.
   */
  private static char[] encodeChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length == 1)
      chars[0]^=0x3f;
    return chars;
  }

  /**
   * XORs each character in place with one of five values picked by index modulo 5, then interns
   * the result.
   */
  private static String decodeString(char[] chars) {
    int i = 0;
    for (int length=chars.length; i<length; i++)
      chars[i]^=(i%5==0?45:i%5==1?71:i%5==2?105:i%5==3?25:63);
    return new String(chars).intern();
  }
}
