/*
 * Edits a domain's name and description and checks that the name is filled in. One constructor
 * takes a flag that enables or disables the name field. The other always disables it and preloads
 * both fields from a DomainDescriptor. Values move between the fields and DomainDescriptor through
 * getDomain and setDomain, and the owner calls isCorrect before using them. Label texts, layout
 * constraints and the toString text come from masked keys that are unmasked at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class DomainSettingsPanel extends ContextPanel implements Verifiable
{
  private static final int fieldColumns = 20;
  private static final int textAreaRows = 3;

  private static final String nameLabelText = decodeString(encodeChars(""));
  private static final String descriptionLabelText = decodeString(encodeChars(""));
  private static final String errorTitle = decodeString(encodeChars(""));
  private static final String nameRequiredMessage = decodeString(encodeChars(""));

  private final JLabel nameLabel = new MarkedLabel();
  private final JTextField nameField = new JTextField(fieldColumns);
  private final JLabel descriptionLabel;
  private final JTextArea descriptionArea;

  public DomainSettingsPanel(EventContext context, boolean nameEditable)
  {
    super(context);

    // With nameEditable false the name is still shown but cannot be changed, and getDomainName
    // still returns its text.
    nameField.setEnabled(nameEditable);

    descriptionLabel = new JLabel();
    descriptionArea = new JTextArea(textAreaRows, fieldColumns);

    initLabels();
    layoutComponents();
  }

  /**
   * The name field is always disabled here. domain must not be null, because setDomain reads its
   * name and description directly.
   */
  public DomainSettingsPanel(EventContext context, DomainDescriptor domain)
  {
    this(context, false);
    setDomain(domain);
  }

  public String getDomainName()
  {
    return nameField.getText();
  }

  public void setDomainName(String name)
  {
    nameField.setText(name);
  }

  public String getDescription()
  {
    return descriptionArea.getText();
  }

  public void setDescription(String description)
  {
    descriptionArea.setText(description);
  }

  public DomainDescriptor getDomain()
  {
    // A new descriptor is built from the current field texts on each call, so edits made later do
    // not show up in a result already returned.
    return new DomainDescriptor(getDomainName(), getDescription());
  }

  public void setDomain(DomainDescriptor domain)
  {
    setDomainName(domain.getName());
    setDescription(domain.getDescription());
  }

  /**
   * Only the name is required, so an empty description passes. On failure the message is shown in
   * a notification and focus moves to the field that failed.
   */
  public boolean isCorrect()
  {
    try
    {
      // nameRequiredMessage is passed as stored, not through StringResource as the label texts
      // are.
      ComponentVerifier.notEmpty(nameField, nameRequiredMessage);
      return true;
    }
    catch (VerificationException e)
    {
      new Notification(context, errorTitle, e.getMessage()).show();
      e.getComponent().requestFocus();
      return false;
    }
  }

  @Override
  public String toString()
  {
    // The text is the first entry of strings, returned directly without a StringResource lookup.
    return strings[0];
  }

  private void initLabels()
  {
    nameLabel.setText(new StringResource(context, nameLabelText).toString());
    descriptionLabel.setText(new StringResource(context, descriptionLabelText).toString());
  }

  private void layoutComponents()
  {
    // MigLayout takes layout, column and row constraints in that order, so strings[4] sets the
    // columns and strings[3] sets the rows.
    setLayout(new MigLayout("", strings[4], strings[3]));

    add(nameLabel);
    add(nameField, strings[2]);

    add(descriptionLabel);
    // The text area is wrapped in a scroll pane, so text longer than its three rows can be
    // scrolled.
    add(new JScrollPane(descriptionArea), strings[1]);
  }

  // Resource keys are stored masked; the first step flips a lone character.
  private static char[] encodeChars(String text)
  {
    char[] chars = text.toCharArray();
    // Only a one-character key gets this extra flip. Longer or shorter text is returned as it
    // came.
    if (chars.length == 1)
    {
      chars[0] ^= 0x69;
    }
    return chars;
  }

  // Second step: XOR each character with a five-value repeating key.
  private static String decodeString(char[] chars)
  {
    // Key selection repeats every five characters, so index 5 reuses the key of index 0.
    for (int index = 0; index < chars.length; index++)
    {
      int key;
      switch (index % 5)
      {
        case 0:
          key = 30;
          break;
        case 1:
          key = 88;
          break;
        case 2:
          key = 46;
          break;
        case 3:
          key = 99;
          break;
        default:
          key = 105;
          break;
      }
      chars[index] = (char)(chars[index] ^ key);
    }
    // The result is interned, so equal keys map to one shared instance.
    return new String(chars).intern();
  }

  /**
   * Static fields are initialized in textual order. This array comes last but is read only by
   * instance methods, which run after class initialization has finished, so its position does not
   * matter.
   */
  private static final String[] strings=new String[] {
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars(""))
  };
}
