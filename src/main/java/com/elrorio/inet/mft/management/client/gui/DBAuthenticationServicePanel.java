/*
 * Swing editor for a database authentication service descriptor. setDescriptor copies a descriptor
 * into the fields, getDescriptor builds a new one from them, and isCorrect checks the required
 * fields and the password confirmation before the values are used. The account template list is
 * not loaded here: the constructor binds the panel for AccountTemplatesEvent, onTemplates fills
 * the combo for events naming this panel's serviceId, and reset removes that binding. Text for
 * labels, layout constraints and messages comes from fixed positions in the labels array.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class DBAuthenticationServicePanel extends ContextPanel implements ServiceDescriptorEditor2, TemplateListener2 {
    private static final int TEXT_AREA_COLUMNS = 20;
    private static final int TEXT_AREA_ROWS = 3;

    /**
     * Handed only to the ContextButton created as secondaryButton.
     */
    private static final String[] statementTypes = { fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")) };
    /**
     * Compared with the name of each AccountTemplatesEvent, so only events for this service fill
     * the template combo; must not be null.
     */
    private final String serviceId;

    private final JLabel urlLabel;
    private final JTextField urlField;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmPasswordLabel;
    private final JPasswordField confirmPasswordField;
    private final JLabel hasherLabel;
    private final JTextField hasherField;
    private final JLabel sqlLabel;
    private final JTextArea sqlArea;
    private final JCheckBox templateCheckBox;
    private final JComboBox accountTemplateCombo;
    private final JButton connectButton;
    private final JButton secondaryButton;
    private final JLabel templateLabel;
    private final JComboBox statementTypeCombo;

    /**
     * Last descriptor passed to setDescriptor, null until then; onTemplates reads it to reselect
     * the descriptor's template after a new template list replaces the combo model.
     */
    private DBAuthenticationServiceDescriptor descriptor;

    /**
     * Every use in this class reads this array by fixed index, as resource keys, layout
     * constraints, a notification title and the toString value, so inserting or removing an entry
     * shifts the meaning of every later index.
     */
    private static final String[] labels = {fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars("")),
          fromXorChars(toXorChars(""))
    };

    /**
     * Builds all components, then labels and layout, and binds for AccountTemplatesEvent last; the
     * template combo starts with no items, so templates appear only once a matching event arrives.
     */
    public DBAuthenticationServicePanel(EventContext context, String serviceId) {
        super(context);

        Assert.notNull(serviceId);
        this.serviceId = serviceId;

        urlLabel = new MarkedLabel();
        urlField = new JTextField();
        usernameLabel = new MarkedLabel();
        usernameField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        confirmPasswordLabel = new JLabel();
        confirmPasswordField = new JPasswordField();
        hasherLabel = new JLabel();
        hasherField = new JTextField();
        sqlLabel = new MarkedLabel();
        sqlArea = new JTextArea(TEXT_AREA_ROWS, TEXT_AREA_COLUMNS);
        templateCheckBox = new JCheckBox();
        accountTemplateCombo = new JComboBox();
        templateLabel = new JLabel();
        // The combo holds only labels[14]; setDescriptor selects by value, and a non-editable
        // JComboBox keeps its current selection when asked for an item not in its list.
        statementTypeCombo = new JComboBox(new String[] {labels[14]});
        connectButton = new JButton(new ServiceCreateAction(this.context, this));
        secondaryButton = new ContextButton(this.context, statementTypes);

        initLabels();
        layoutComponents();

        this.context.bind(AccountTemplatesEvent.class, this);
    }

    /**
     * setDescriptor runs after the full constructor; if no template event has arrived yet the
     * combo is empty, so the template box stays unticked until onTemplates reapplies the stored
     * descriptor's template.
     */
    public DBAuthenticationServicePanel(EventContext context, String serviceId, DBAuthenticationServiceDescriptor descriptor) {
        this(context, serviceId);
        setDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof DBAuthenticationServiceDescriptor;
    }

    /**
     * Builds a new descriptor from the current field contents on every call. The template name is
     * passed only when the box is ticked and an item is selected, otherwise null; the confirmation
     * field is not read here, so isCorrect is where the two passwords are compared.
     */
    public ServiceDescriptor getDescriptor() {
        String templateName = (templateCheckBox.isSelected() && accountTemplateCombo.getSelectedItem() != null ? accountTemplateCombo.getSelectedItem().toString() : null);
        return new DBAuthenticationServiceDescriptor(
                urlField.getText(),
                usernameField.getText(),
                new String(passwordField.getPassword()),
                sqlArea.getText(),
                templateName,
                hasherField.getText(),
                statementTypeCombo.getSelectedItem().toString());
    }

    /**
     * Throws ClassCastException for any descriptor that is not a
     * DBAuthenticationServiceDescriptor, so callers check accepts first. The password goes into
     * both password fields so an unchanged form passes the confirmation check.
     */
    public void setDescriptor(ServiceDescriptor d) {
        descriptor = (DBAuthenticationServiceDescriptor)d;

        urlField.setText(descriptor.getUrl());
        usernameField.setText(descriptor.getUsername());
        passwordField.setText(descriptor.getPassword());
        confirmPasswordField.setText(descriptor.getPassword());
        String hasher = descriptor.getHasherClassName();
        // A null hasher class name shows as an empty field; getDescriptor then returns the empty
        // text rather than null.
        hasherField.setText(hasher != null ? hasher : "");
        sqlArea.setText(descriptor.getSql());
        selectTemplate(descriptor.getAccountTemplate());
        statementTypeCombo.setSelectedItem(descriptor.getStatementType());
    }

    /**
     * Only undoes the AccountTemplatesEvent binding made by the constructor; field contents are
     * left as they are.
     */
    public void reset() {
        context.unbind(AccountTemplatesEvent.class, this);
    }

    /**
     * Checks run in a fixed order, URL, username, password match, SQL, and the first failure
     * throws VerificationException; its message is shown in a notification titled by labels[19]
     * and focus moves to the offending component. For example, with a URL but no username, the
     * labels[18] message appears and the username field gets focus. Hasher and template are not
     * checked.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(urlField, new StringResource(context, labels[21]).toString());
            ComponentVerifier.notEmpty(usernameField, new StringResource(context, labels[18]).toString());
            ComponentVerifier.isTrue(
                    Arrays.equals(passwordField.getPassword(), confirmPasswordField.getPassword()),
                    passwordField,
                    new StringResource(context, labels[20]).toString()
            );
            ComponentVerifier.notEmpty(sqlArea, new StringResource(context, labels[22]).toString());
            return true;
        } catch (VerificationException e) {
            new Notification(context, labels[19], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Events for other service ids are ignored. Replacing the model drops any previous selection,
     * so the stored descriptor's template, if any, is selected again in the new list.
     */
    public void onTemplates(AccountTemplatesEvent event) {
        if (!serviceId.equals(event.getName())) {
            return;
        }

        accountTemplateCombo.setModel(new DefaultComboBoxModel(event.getTemplates()));
        if (descriptor != null) {
            selectTemplate(descriptor.getAccountTemplate());
        }
    }

    /**
     * Returns the raw labels[15] entry, not a StringResource lookup as the field labels use.
     */
    public String toString() {
        return labels[15];
    }

    private void initLabels() {
        urlLabel.setText(new StringResource(context, labels[11]).toString());
        usernameLabel.setText(new StringResource(context, labels[12]).toString());
        passwordLabel.setText(new StringResource(context, labels[13]).toString());
        confirmPasswordLabel.setText(new StringResource(context, labels[7]).toString());
        hasherLabel.setText(new StringResource(context, labels[8]).toString());
        sqlLabel.setText(new StringResource(context, labels[6]).toString());
        templateCheckBox.setText(new StringResource(context, labels[10]).toString());
        templateLabel.setText(new StringResource(context, labels[9]).toString());
    }

    private void layoutComponents() {
        // The controller is created for its effect on the check box and the template combo and is
        // not kept in a field.
        new EnablingController(templateCheckBox, accountTemplateCombo);

        setLayout(new BorderLayout());
        // labels[16] and labels[17] serve as BorderLayout constraints for the scrollable field
        // form and the button row.
        add(new JScrollPane(createFieldsPanel()), labels[16]);
        add(createButtonPanel(), labels[17]);
    }

    private JPanel createFieldsPanel() {
        // MigLayout places components in add order, each label followed by its field with the
        // labels[4] constraint; the SQL area sits in its own scroll pane with labels[0].
        JPanel panel = new JPanel(new MigLayout("", labels[3], labels[5]));
        panel.add(urlLabel);
        panel.add(urlField, labels[4]);
        panel.add(usernameLabel);
        panel.add(usernameField, labels[4]);
        panel.add(passwordLabel);
        panel.add(passwordField, labels[4]);
        panel.add(confirmPasswordLabel);
        panel.add(confirmPasswordField, labels[4]);
        panel.add(sqlLabel);
        panel.add(new JScrollPane(sqlArea), labels[0]);
        panel.add(hasherLabel);
        panel.add(hasherField, labels[4]);
        panel.add(templateCheckBox, labels[1]);
        panel.add(accountTemplateCombo, labels[2]);
        return panel;
    }

    private JPanel createButtonPanel() {
        // The empty border adds a 12 pixel gap above the two buttons.
        JPanel result = UITools.createButtonsPanel(new JButton[]{connectButton, secondaryButton}, 2);
        result.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return result;
    }

    /**
     * Scans the combo items in order, casting each to AccountTemplate, and compares names with
     * templateName. The first match ticks the box and selects that index, so items named A and B
     * with "B" select index 1; no match, including a null name or an empty combo, unticks the box
     * and leaves the combo selection as it was.
     */
    private void selectTemplate(String templateName) {
        int count = accountTemplateCombo.getItemCount();

        for (int i = 0; i < count; i++) {
            if (((AccountTemplate)accountTemplateCombo.getItemAt(i)).getName().equals(templateName)) {
                templateCheckBox.setSelected(true);
                accountTemplateCombo.setSelectedIndex(i);
                return;
            }
        }

        templateCheckBox.setSelected(false);
    }

    // Reverses the XOR obfuscation of a string constant
    private static String fromXorChars(char[] xored) {
        // Each char is XORed in place with one of five keys picked by its index mod 5, so the key
        // sequence repeats every five chars; index 7 gives 7 mod 5 = 2 and key 74. The passed
        // array itself is changed.
        for (int i = 0; i < xored.length; i++) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 16;
                    break;
                case 1:
                    k = 108;
                    break;
                case 2:
                    k = 74;
                    break;
                case 3:
                    k = 113;
                    break;
                default:
                    k = 4;
                    break;
            }
            xored[i] ^= k;
        }

        return new String(xored).intern();
    }

    /**
     * Copies the chars of raw; only a one-char string has its char XORed with 4 before
     * fromXorChars runs, other lengths pass through unchanged.
     */
    private static char[] toXorChars(String raw) {
        char[] result = raw.toCharArray();
        if (result.length == 1)
            result[0] ^= 4;
        return result;
    }
}
