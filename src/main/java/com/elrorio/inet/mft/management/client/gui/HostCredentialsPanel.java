/*
 * Gathers a host, port and password, with a mode that shows only the password row, and checks that
 * host and password are not empty. The constructor sets the label texts, lays out the rows chosen
 * by shouldShowAll, and only then fills the fields with the given values. The initial values are
 * therefore set even for rows that are not laid out. Callers read the results through the getters
 * once isCorrect returns true, and toString gives the localized title.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

class HostCredentialsPanel extends StandardPanel implements Verifiable
{
  private static final int fieldColumns = 15;

  private static final String titleText =
    decodeString(encodeChars(""));
  private static final String hostLabelText =
    decodeString(encodeChars(""));
  private static final String portLabelText =
    decodeString(encodeChars(""));
  private static final String passwordLabelText =
    decodeString(encodeChars(""));
  private static final String errorTitle =
    decodeString(encodeChars(""));
  private static final String emptyHostMessage =
    decodeString(encodeChars(""));
  private static final String emptyPasswordMessage =
    decodeString(encodeChars(""));

  private final EventContext eventContext;
  private final JLabel hostLabel;
  private final JTextField hostField;
  private final JLabel portLabel;
  private final PortSpinner portSpinner;
  private final JLabel passwordLabel;
  private final JPasswordField passwordField;

  /**
   * eventContext must not be null. It is kept so that texts can be resolved and notifications
   * shown later.
   */
  public HostCredentialsPanel(EventContext eventContext, String host, int port, String password, boolean shouldShowAll)
  {
    Assert.notNull(eventContext);
    this.eventContext = eventContext;

    hostLabel = new MarkedLabel();
    hostField = new JTextField(fieldColumns);
    portLabel = new JLabel();
    // The spinner limits the port to the range 1 to 65535.
    portSpinner = new PortSpinner(1, 65535);
    passwordLabel = new MarkedLabel();
    passwordField = new JPasswordField(fieldColumns);

    initLabels();
    layoutFields(shouldShowAll);

    // The fields are filled after layout, so every field holds its initial value whichever rows
    // were added.
    hostField.setText(host);
    portSpinner.setIntValue(port);
    passwordField.setText(password);
  }

  public String getHost()
  {
    // Surrounding whitespace is removed, so " host " comes back as "host".
    return hostField.getText().trim();
  }

  public int getPort()
  {
    return portSpinner.getIntValue();
  }

  public String getPassword()
  {
    return new String(passwordField.getPassword());
  }

  /**
   * Host is checked before password, so when both are empty only the host message appears and the
   * host field gets focus. Both fields are checked even when shouldShowAll kept the host row out
   * of the layout.
   */
  public boolean isCorrect()
  {
    try
    {
      ComponentVerifier.notEmpty(hostField, emptyHostMessage);
      ComponentVerifier.notEmpty(passwordField, emptyPasswordMessage);
      return true;
    }
    catch (VerificationException e)
    {
      new Notification(eventContext, errorTitle, e.getMessage()).show();
      e.getComponent().requestFocus();
      return false;
    }
  }

  @Override
  public String toString()
  {
    // The title is resolved through StringResource on every call rather than cached.
    return new StringResource(eventContext, titleText).toString();
  }

  private void initLabels()
  {
    hostLabel.setText(new StringResource(eventContext, hostLabelText).toString());
    portLabel.setText(new StringResource(eventContext, portLabelText).toString());
    passwordLabel.setText(new StringResource(eventContext, passwordLabelText).toString());
  }

  /**
   * When shouldShowAll is true, only the password row is added. When it is false, the host and
   * port rows come first. finish is called last in both cases.
   */
  private void layoutFields(boolean shouldShowAll)
  {
    if (!shouldShowAll)
    {
      addTextField(hostLabel, hostField);
      addSpinner(portLabel, portSpinner);
    }
    addTextField(passwordLabel, passwordField);
    finish();
  }

  // Resource keys are stored masked; the first step flips a lone character.
  private static char[] encodeChars(String text)
  {
    char[] chars = text.toCharArray();
    // A lone character is flipped with this constant before the shared key pass. Other lengths are
    // untouched.
    if (chars.length == 1)
    {
      chars[0] ^= 0x68;
    }
    return chars;
  }

  // Second step: XOR each character with a five-value repeating key.
  private static String decodeString(char[] chars)
  {
    // index % 5 picks one of five keys, so index 9 uses the same key as index 4.
    for (int index = 0; index < chars.length; index++)
    {
      int key;
      switch (index % 5)
      {
        case 0:
          key = 103;
          break;
        case 1:
          key = 18;
          break;
        case 2:
          key = 33;
          break;
        case 3:
          key = 15;
          break;
        default:
          key = 104;
          break;
      }
      chars[index] = (char)(chars[index] ^ key);
    }
    // The characters are changed in place, then wrapped and interned.
    return new String(chars).intern();
  }

}
