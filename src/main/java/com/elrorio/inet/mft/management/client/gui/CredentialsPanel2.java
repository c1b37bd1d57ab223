/*
 * Collects a user name and password in a form panel and checks that the user name is filled in
 * before the caller goes on. The constructor hands a new StandardPanel to the superclass, then
 * sets the label texts and the header note, then lays out the two rows in the content panel. All
 * shown text is resolved at run time through StringResource. The keys for that text are kept
 * masked and are unmasked once at class load by encodeChars followed by decodeString.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

class CredentialsPanel2 extends FormPanel
{
  private static final int fieldColumns = 20;

  private static final String headerText = decodeString(encodeChars(""));
  private static final String headerTitle = decodeString(encodeChars(""));
  private static final String userLabelText = decodeString(encodeChars(""));
  private static final String errorTitle =  decodeString(encodeChars(""));
  private static final String passwordLabelText =  decodeString(encodeChars(""));
  private static final String fieldRequiredMessage =  decodeString(encodeChars(""));

  private final JLabel userLabel = new MarkedLabel();
  private final JTextField userField = new JTextField(fieldColumns);

  private final JLabel passwordLabel = new JLabel();
  private final JPasswordField passwordField = new JPasswordField(fieldColumns);

  /**
   * Labels are filled first and laid out second. Both steps use context, notePanel and
   * contentPanel, which are inherited from FormPanel and must be set by the superclass
   * constructor.
   */
  public CredentialsPanel2(EventContext context)
  {
    super(context, new StandardPanel());

    initLabels();
    layoutFields();
  }

  public String getUsername()
  {
    return userField.getText();
  }

  /**
   * JPasswordField returns a char array, which is copied into a new String, so an empty field
   * gives an empty string rather than null.
   */
  public String getPassword()
  {
    return new String(passwordField.getPassword());
  }

  /**
   * Only the user field is checked, so an empty password passes. On failure the verifier's message
   * is shown in a notification titled by errorTitle and focus moves to the component that failed,
   * so the caller only needs to act on false.
   */
  public boolean isCorrect()
  {
    try
    {
      ComponentVerifier.notEmpty(userField, new StringResource(context, fieldRequiredMessage).toString());
      return true;
    }
    catch (VerificationException e)
    {
      new Notification(context, errorTitle, e.getMessage()).show();
      e.getComponent().requestFocus();
      return false;
    }
  }

  private void initLabels()
  {
    userLabel.setText(new StringResource(context, userLabelText).toString());
    passwordLabel.setText(new StringResource(context, passwordLabelText).toString());

    notePanel.addContentLabel(new StringResource(context, headerTitle).toString(), new StringResource(context, headerText).toString());
  }

  private void layoutFields()
  {
    // The cast assumes contentPanel is the StandardPanel passed to super in the constructor.
    // finish runs only after both rows are added.
    StandardPanel panel = (StandardPanel)contentPanel;
    panel.addTextField(userLabel, userField);
    panel.addTextField(passwordLabel, passwordField);
    panel.finish();
  }

  // Resource keys are stored masked; the first step flips a lone character.
  private static char[] encodeChars(String text)
  {
    char[] chars = text.toCharArray();
    // Strings of any other length pass through this step unchanged.
    if (chars.length == 1)
    {
      chars[0] ^= 0x4e;
    }
    return chars;
  }

  // Second step: XOR each character with a five-value repeating key.
  private static String decodeString(char[] chars)
  {
    // The key is chosen by index modulo 5, so index 7 uses the same key as index 2. The array is
    // changed in place and then wrapped.
    for (int index = 0; index < chars.length; index++)
    {
      int key;
      switch (index % 5)
      {
        case 0:
          key = 98;
          break;
        case 1:
          key = 25;
          break;
        case 2:
          key = 65;
          break;
        case 3:
          key = 68;
          break;
        default:
          key = 78;
          break;
      }
      chars[index] = (char)(chars[index] ^ key);
    }
    // Interning makes equal unmasked keys share one String instance.
    return new String(chars).intern();
  }

}
