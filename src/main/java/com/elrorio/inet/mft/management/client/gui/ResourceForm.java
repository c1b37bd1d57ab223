/*
 * Builds a Swing form for a WebDavResourceDescriptor: name, host, port, path, domain, username and
 * password, SSL and credential check boxes, an optional log directory with a browse button, and an
 * action button. setResourceDescriptor fills the controls, getResourceDescriptor builds a fresh
 * descriptor from them, and isCorrect checks the required fields. Labels, layout constraints and
 * messages are taken by index from the static strings table, mostly resolved through
 * StringResource with the context. The constructor creates every control before it sets labels,
 * controllers and layout, since those steps read the fields.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.DisablingController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class ResourceForm extends ContextPanel implements ResourceDescriptorHolder {

  /**
   * The port shown in a new form. The spinner accepts 1 to 65535.
   */
  private static final int defaultPort = 80;

  private final JLabel nameLabel;
  private final JTextField nameField;
  private final JLabel hostLabel;
  private final JTextField hostField;
  private final JLabel portLabel;
  private final PortSpinner portSpinner;
  private final JLabel pathLabel;
  private final JTextField pathField;
  private final JLabel domainLabel;
  private final JTextField domainField;
  private final JLabel usernameLabel;
  private final JTextField usernameField;
  private final JLabel passwordLabel;
  private final JPasswordField passwordField;
  private final JCheckBox useSslCheckBox;
  private final JCheckBox useCredentialsCheckBox;
  private final JButton actionButton;

  private final JCheckBox logDirectoryCheckBox;
  private final JTextField logDirectoryField;
  private final JButton browseButton;
  /**
   * Filled once in the static initializer. Every use in this class refers to an entry by index, so
   * reordering the entries would swap labels, messages and layout constraints.
   */
  private static final String[] strings;

  static {
    // 28 entries; the highest index used anywhere in the class is 27.
    String[] strs = new String[28];

    strs[0] = unscramble(stringToChars(""));
    strs[1] = unscramble(stringToChars(""));
    strs[2] = unscramble(stringToChars(""));
    strs[3] = unscramble(stringToChars(""));
    strs[4] = unscramble(stringToChars(""));
    strs[5] = unscramble(stringToChars(""));
    strs[6] = unscramble(stringToChars(""));
    strs[7] = unscramble(stringToChars(""));
    strs[8] = unscramble(stringToChars(""));
    strs[9] = unscramble(stringToChars(""));
    strs[10] = unscramble(stringToChars(""));
    strs[11] = unscramble(stringToChars(""));
    strs[12] = unscramble(stringToChars(""));
    strs[13] = unscramble(stringToChars(""));
    strs[14] = unscramble(stringToChars(""));
    strs[15] = unscramble(stringToChars(""));
    strs[16] = unscramble(stringToChars(""));
    strs[17] = unscramble(stringToChars(""));
    strs[18] = unscramble(stringToChars(""));
    strs[19] = unscramble(stringToChars(""));
    strs[20] = unscramble(stringToChars(""));
    strs[21] = unscramble(stringToChars(""));
    strs[22] = unscramble(stringToChars(""));
    strs[23] = unscramble(stringToChars(""));
    strs[24] = unscramble(stringToChars(""));
    strs[25] = unscramble(stringToChars(""));
    strs[26] = unscramble(stringToChars(""));
    strs[27] = unscramble(stringToChars(""));

    strings = strs;
  }

  public ResourceForm(EventContext context, boolean ableEditName) {
    super(context);

    this.nameLabel = new MarkedLabel();
    this.nameField = new JTextField(20);
    this.nameField.setEditable(ableEditName);
    this.hostLabel = new MarkedLabel();
    this.hostField = new JTextField(20);
    this.portLabel = new JLabel();
    this.portSpinner = new PortSpinner(1L, 65535L, defaultPort);
    this.pathLabel = new JLabel();
    this.pathField = new JTextField(20);
    this.domainLabel = new JLabel();
    this.domainField = new JTextField(20);
    this.usernameLabel = new MarkedLabel();
    this.usernameField = new JTextField(20);
    this.passwordLabel = new JLabel();
    this.passwordField = new JPasswordField(20);
    this.useSslCheckBox = new JCheckBox();
    this.useSslCheckBox.setSelected(false);
    this.useCredentialsCheckBox = new JCheckBox();
    this.useCredentialsCheckBox.setSelected(false);
    // The action is given this form, which implements ResourceDescriptorHolder.
    this.actionButton = new JButton(new TestConnectionAction3(this.context, this));
    this.logDirectoryCheckBox = new JCheckBox();
    this.logDirectoryField = new JTextField(10);
    // The button text comes from strings[20] and the mnemonic from the first character of
    // strings[19], so that resolved text must not be empty. The directory chooser and
    // logDirectoryField are handed to the action.
    this.browseButton = new JButton(
      new FileChooserAction(
        new StringResource(this.context, strings[20]).toString(),
        new StringResource(this.context, strings[19]).toString().charAt(0),
        createFileChooser(), logDirectoryField));
    // These three calls must run last, after every field above is assigned.
    this.setLabelTexts();
    this.initControllers();
    this.layoutComponents();
  }

  public ResourceForm(EventContext context, WebDavResourceDescriptor resourceDescriptor) {
    // A form built from a descriptor never lets the user edit the name.
    this(context, false);
    setResourceDescriptor(resourceDescriptor);
  }

  public boolean accepts(ResourceDescriptor descriptor) {
    return descriptor instanceof WebDavResourceDescriptor;
  }

  public ResourceDescriptor getResourceDescriptor() {
    // When useCredentialsCheckBox is ticked, username and password go in as null. Otherwise the
    // field texts are used, with the password copied from its char array. The log directory is
    // null unless its check box is ticked. For example, with both boxes unticked: name, host,
    // port, trimmed path, domain, username text, password text, SSL flag, false, null.
    return new WebDavResourceDescriptor(
      nameField.getText(), hostField.getText(), portSpinner.getIntValue(),
      getTrimmedPath(), domainField.getText(),
      useCredentialsCheckBox.isSelected() ? null : usernameField.getText(),
      useCredentialsCheckBox.isSelected() ? null : new String(passwordField.getPassword()),
      useSslCheckBox.isSelected(), useCredentialsCheckBox.isSelected(),
      logDirectoryCheckBox.isSelected() ? logDirectoryField.getText() : null);
  }

  public void setResourceDescriptor(ResourceDescriptor descriptor) {
    // The cast is unchecked, so callers pass only descriptors that accepts returns true for.
    WebDavResourceDescriptor resourceDescriptor = (WebDavResourceDescriptor) descriptor;
    nameField.setText(resourceDescriptor.getName());
    hostField.setText(resourceDescriptor.getHost());
    portSpinner.setIntValue(resourceDescriptor.getPort());
    pathField.setText(resourceDescriptor.getPath());
    domainField.setText(resourceDescriptor.getDomain());

    // Without stored credentials, the username and password are shown and both fields are
    // explicitly enabled.
    if (!resourceDescriptor.getUsingCredentials()) {
      usernameField.setText(resourceDescriptor.getUsername());
      passwordField.setText(resourceDescriptor.getPassword());
      useCredentialsCheckBox.setSelected(false);
      usernameField.setEnabled(true);
      passwordField.setEnabled(true);
      if (AliasedEventPanel.flag) {
        useCredentialsCheckBox.setSelected(true);
      }
    } else {
      // With stored credentials, only the check box is set; the username and password fields keep
      // their current text.
      useCredentialsCheckBox.setSelected(true);
    }

    useSslCheckBox.setSelected(resourceDescriptor.getUseSsl());

    String logDirectoryTxt = resourceDescriptor.getLogDirectory();
    // The box is ticked only for a valid string, but the field text is set either way.
    logDirectoryCheckBox.setSelected(StringTools.isValidString(logDirectoryTxt));
    logDirectoryField.setText(logDirectoryTxt);

    revalidate();
  }

  /**
   * Checks run in a fixed order: name, host, username only when the credentials box is unticked,
   * and log directory only when its box is ticked. The first failure shows a notification titled
   * by strings[14] with the exception's message, moves focus to the failing component and returns
   * false.
   */
  public boolean isCorrect() {
    try {
      ComponentVerifier.notEmpty(nameField, strings[11]);
      ComponentVerifier.notEmpty(hostField, strings[13]);
      if (!useCredentialsCheckBox.isSelected()) {
        ComponentVerifier.notEmpty(usernameField, strings[12]);
      }
      if (logDirectoryCheckBox.isSelected()) {
        ComponentVerifier.notEmpty(logDirectoryField, strings[15]);
      }
      return true;
    } catch (VerificationException e) {
      new Notification(context, strings[14], e.getMessage()).show();
      e.getComponent().requestFocus();
      return false;
    }
  }

  @Override
  public String toString() {
    // Returns a fixed table entry, whatever the fields contain.
    return strings[16];
  }

  private JFileChooser createFileChooser() {
    JFileChooser chooser = new JFileChooser();
    chooser.setDialogTitle(new StringResource(context, strings[10]).toString());
    // Only directories can be chosen.
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    return chooser;
  }

  private void setLabelTexts() {
    nameLabel.setText(new StringResource(context, strings[7]).toString());
    hostLabel.setText(new StringResource(context, strings[5]).toString());
    portLabel.setText(new StringResource(context, strings[8]).toString());
    pathLabel.setText(new StringResource(context, strings[6]).toString());
    domainLabel.setText(new StringResource(context, strings[1]).toString());
    usernameLabel.setText(new StringResource(context, strings[0]).toString());
    passwordLabel.setText(new StringResource(context, strings[9]).toString());
    useSslCheckBox.setText(new StringResource(context, strings[3]).toString());
    useCredentialsCheckBox.setText(new StringResource(context, strings[2]).toString());
    logDirectoryCheckBox.setText(new StringResource(context, strings[4]).toString());
  }

  /**
   * Ties the credentials box to the username and password fields, and ties the log directory box
   * to its field and browse button.
   */
  private void initControllers() {
    new DisablingController(
      useCredentialsCheckBox, new JComponent[] {usernameField, passwordField});
    new EnablingController(logDirectoryCheckBox, logDirectoryField, browseButton);
  }

  private void layoutComponents() {
    setLayout(new BorderLayout());
    // The fields sit in a scroll pane, and the button panel is added with its own BorderLayout
    // constraint from the table.
    add(new JScrollPane(createFieldsPanel()), strings[17]);
    add(createButtonPanel(), strings[18]);
  }

  private JPanel createFieldsPanel() {
    // Layout constraints are empty; column and row constraints come from the table. Components are
    // added in label-then-control pairs, with per-component constraints from the table, so the
    // order of these calls sets the grid order.
    JPanel panel = new JPanel(new MigLayout("", strings[22], strings[26]));

    panel.add(nameLabel);
    panel.add(nameField, strings[23]);
    panel.add(hostLabel);
    panel.add(hostField, strings[23]);
    panel.add(portLabel);
    panel.add(portSpinner, strings[25]);
    panel.add(pathLabel);
    panel.add(pathField, strings[23]);
    panel.add(domainLabel);
    panel.add(domainField, strings[23]);
    panel.add(usernameLabel);
    panel.add(usernameField, strings[23]);
    panel.add(passwordLabel);
    panel.add(passwordField, strings[23]);
    panel.add(logDirectoryCheckBox);
    panel.add(logDirectoryField, strings[24]);
    panel.add(browseButton, strings[25]);
    panel.add(useSslCheckBox, strings[27]);
    panel.add(useCredentialsCheckBox, strings[21]);

    return panel;
  }

  private JPanel createButtonPanel() {
    JPanel panel = UITools.createButtonsPanel(new JButton[] {actionButton}, 2);
    // Adds a 12-pixel gap above the button row.
    panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
    return panel;
  }

  private String getTrimmedPath() {
    boolean skipCheck = AliasedEventPanel.flag;
    String s = pathField.getText();
    while (s.startsWith("")) {
      s = s.substring(1, s.length());
      if (skipCheck) {
        break;
      }
    }
    return s;
  }

  private static char[] stringToChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      // A one-character string has that character XORed with 10 before unscramble runs.
      chars[0] ^= 10;
    }
    return chars;
  }

  private static String unscramble(char[] chars) {
    for (int i = 0, l = chars.length; i < l; i++) {
      // Each character is XORed with one of five values chosen by its index modulo 5.
      chars[i] ^= (i % 5 == 0) ? '{' : (i % 5 == 1) ? ':' : (i % 5 == 2) ? '_' : (i % 5 == 3) ? 'a' : 10;
    }
    // The result is interned, so equal table entries share one String instance.
    return new String(chars).intern();
  }
}
