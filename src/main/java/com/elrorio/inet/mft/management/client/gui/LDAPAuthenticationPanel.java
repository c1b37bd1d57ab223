/*
 * Swing form for editing the LDAP authentication service of one domain. setDescriptor copies a
 * LDAPAuthenticationServiceDescriptor into the fields, isCorrect validates them, and getDescriptor
 * builds a new descriptor from the current field values. The constructor binds the panel to
 * AccountTemplatesEvent on the shared context, so the template combo is filled when templates for
 * this domain arrive; reset removes that binding. The chosen template is kept in step with the
 * descriptor by selectAccountTemplate, which runs both in setDescriptor and after each template
 * update. Visible texts and layout constraints come from static string tables.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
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

class LDAPAuthenticationPanel extends ContextPanel implements ServiceDescriptorEditor2, TemplateListener2 {

    /**
     * Initial port shown by the spinner before any descriptor is loaded.
     */
    private static final int DEFAULT_PORT = 389;
    /**
     * Passed as a whole to the cancel button's constructor.
     */
    private static final String[] messages = {decodeString(toXorChars("")), decodeString(toXorChars(""))};
    /**
     * Indexed table used for label resource keys, validation messages, layout constraints and the
     * panel's toString; each use picks a fixed index, so reordering entries changes which text or
     * constraint a component gets.
     */
    private static final String[] strings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };
    

    /**
     * Compared with the name on each AccountTemplatesEvent, so the panel reacts only to templates
     * of its own domain.
     */
    private final String domainName;

    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JCheckBox sslCheckBox;
    private final JLabel userDNLabel;
    private final JTextField userDNField;
    private final JLabel searchUserDNLabel;
    private final JTextField searchUserDNField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmPasswordLabel;
    private final JPasswordField confirmPasswordField;
    private final JLabel hasherLabel;
    private final JTextField hasherField;
    private final JLabel baseDNLabel;
    private final JTextField baseDNField;
    private final JLabel filterLabel;
    private final JTextArea filterArea;
    private final JCheckBox templateCheckBox;
    private final JComboBox templateCombo;

    private final JButton saveButton;
    private final JButton cancelButton;

    /**
     * The last loaded descriptor, or null if none has been set; onTemplates uses it to restore the
     * template selection after the combo model is replaced.
     */
    private LDAPAuthenticationServiceDescriptor descriptor;
    
    public LDAPAuthenticationPanel(EventContext ctx, String name) {
        super(ctx);
        Assert.notNull(name);
        domainName = name;
        hostLabel = new MarkedLabel();
        hostField = new JTextField();
        portLabel = new MarkedLabel();
        // Port values are limited to 1–65535, starting at 389.
        portSpinner = new PortSpinner(1L, 65535L, DEFAULT_PORT);
        sslCheckBox = new JCheckBox();
        userDNLabel = new MarkedLabel();
        userDNField = new JTextField();
        searchUserDNLabel = new MarkedLabel();
        searchUserDNField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        confirmPasswordLabel = new JLabel();
        confirmPasswordField = new JPasswordField();
        hasherLabel= new JLabel();
        hasherField= new JTextField();
        baseDNLabel= new JLabel();
        baseDNField= new JTextField();
        filterLabel= new MarkedLabel();
        filterArea= new JTextArea(3, 20);
        templateCheckBox = new JCheckBox();
        templateCombo = new JComboBox();

        // The save button's action receives this panel as its editor, so it works through the
        // panel's ServiceDescriptorEditor2 methods.
        saveButton = new JButton(new ServiceCreateAction(context, this));
        cancelButton = new ContextButton(context, messages);
        // Texts are set before layout, and the template binding is made last, once all components
        // exist.
        setLabelTexts();
        layoutComponents();
        context.bind(AccountTemplatesEvent.class, this);
    }

    /**
     * Builds the form first, then loads the descriptor; templates may not have arrived yet, so the
     * template selection may be set again later by onTemplates.
     */
    public LDAPAuthenticationPanel(
            EventContext ctx, String name, LDAPAuthenticationServiceDescriptor desc
    ) {
        this(ctx, name);
        setDescriptor(desc);
    }

    public boolean accepts(ServiceDescriptor d) {
        return d instanceof LDAPAuthenticationServiceDescriptor;
    }

    /**
     * Builds a new descriptor on each call. The template name is included only when the checkbox
     * is ticked and the combo has a selection; otherwise it is null. The password is read from the
     * first password field only.
     */
    public ServiceDescriptor getDescriptor() {
        return new LDAPAuthenticationServiceDescriptor(
                hostField.getText(),
                portSpinner.getIntValue(),
                userDNField.getText(),
                searchUserDNField.getText(),
                new String(passwordField.getPassword()),
                baseDNField.getText(),
                filterArea.getText(),
                templateCheckBox.isSelected() && templateCombo.getSelectedItem() != null ? templateCombo.getSelectedItem().toString() : null,
                hasherField.getText(),
                sslCheckBox.isSelected());
    }

    /**
     * Casts without checking, so a descriptor of another type throws ClassCastException; accepts
     * tells callers which type this panel takes.
     */
    public void setDescriptor(ServiceDescriptor d) {
        this.descriptor = (LDAPAuthenticationServiceDescriptor) d;
        hostField.setText(descriptor.getHost());
        portSpinner.setIntValue(descriptor.getPort());
        userDNField.setText(descriptor.getUserDN());
        searchUserDNField.setText(descriptor.getSearchUserDN());
        passwordField.setText(descriptor.getPassword());
        // The confirmation field gets the same password, so an unchanged loaded descriptor passes
        // the equality check in isCorrect.
        confirmPasswordField.setText(descriptor.getPassword());
        String hasherClassName = descriptor.getHasherClassName();
        // A null hasher class name is shown as an empty field rather than passed to setText.
        hasherField.setText(hasherClassName != null ? hasherClassName : "");
        baseDNField.setText(descriptor.getBaseDN());
        filterArea.setText(descriptor.getFilter());
        selectAccountTemplate(descriptor.getAccountTemplate());
        sslCheckBox.setSelected(descriptor.getUseSsl());
    }

    /**
     * After this, template updates no longer reach the panel; the fields keep their current
     * values.
     */
    public void reset() {
        context.unbind(AccountTemplatesEvent.class, this);
    }

    /**
     * Checks in order: host not empty, user DN not empty, password equals confirmation, filter not
     * empty. The first failure shows a notification with its message, moves focus to the offending
     * component and returns false; the port is not checked here because the spinner already bounds
     * it.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(hostField,
                    new StringResource(context, strings[24]).toString());

            ComponentVerifier.notEmpty(userDNField,
                    new StringResource(context, strings[21]).toString());

            ComponentVerifier.isTrue(
                    Arrays.equals(passwordField.getPassword(), confirmPasswordField.getPassword()),
                    passwordField,
                    new StringResource(context, strings[23]).toString());

            ComponentVerifier.notEmpty(filterArea,
                    new StringResource(context, strings[22]).toString());

            return true;
        }
        catch (VerificationException e) {
            new Notification(context, strings[20], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Events for other domains are ignored. The combo model is replaced, and the current selection
     * is restored from the loaded descriptor, if there is one.
     */
    public void onTemplates(AccountTemplatesEvent e) {
        if (!domainName.equals(e.getName())) return;
        templateCombo.setModel(new DefaultComboBoxModel(e.getTemplates()));
        if (descriptor != null) selectAccountTemplate(descriptor.getAccountTemplate());
    }

    public String toString() {
        return strings[25];
    }

    /**
     * Label texts are resolved through the context once, at construction.
     */
    private void setLabelTexts() {
        hostLabel.setText(new StringResource(context, strings[2]).toString());
        portLabel.setText(new StringResource(context, strings[5]).toString());
        sslCheckBox.setText(new StringResource(context, strings[1]).toString());
        userDNLabel.setText(new StringResource(context, strings[6]).toString());
        searchUserDNLabel.setText(new StringResource(context, strings[3]).toString());
        passwordLabel.setText(new StringResource(context, strings[9]).toString());
        confirmPasswordLabel.setText(new StringResource(context, strings[10]).toString());
        hasherLabel.setText(new StringResource(context, strings[7]).toString());
        baseDNLabel.setText(new StringResource(context, strings[8]).toString());
        filterLabel.setText(new StringResource(context, strings[0]).toString());
        templateCheckBox.setText(new StringResource(context, strings[4]).toString());
    }

    private void layoutComponents() {
        // Ties the template checkbox to the template combo; the controller is not kept in a field.
        new EnablingController(templateCheckBox, templateCombo);
        setLayout(new BorderLayout());
        // The fields panel is wrapped in a scroll pane so a small window can still reach every
        // row.
        add(new JScrollPane(createFieldsPanel()), strings[18]);
        add(createButtonsPanel(), strings[19]);
    }

    private JPanel createFieldsPanel() {
        // Column and row constraints for the form come from the string table; each component's
        // cell constraint is passed as its add argument below.
        JPanel fieldsPanel = new JPanel(new MigLayout("", strings[13],
                strings[11]));
        fieldsPanel.add(hostLabel);
        fieldsPanel.add(hostField, strings[17]);
        fieldsPanel.add(portLabel);
        fieldsPanel.add(portSpinner, strings[16]);
        fieldsPanel.add(userDNLabel);
        fieldsPanel.add(userDNField, strings[17]);
        fieldsPanel.add(searchUserDNLabel);
        fieldsPanel.add(searchUserDNField, strings[17]);
        fieldsPanel.add(passwordLabel);
        fieldsPanel.add(passwordField, strings[17]);
        fieldsPanel.add(confirmPasswordLabel);
        fieldsPanel.add(confirmPasswordField, strings[17]);
        fieldsPanel.add(baseDNLabel);
        fieldsPanel.add(baseDNField, strings[17]);
        fieldsPanel.add(filterLabel);
        // The multi-line filter area is added inside its own scroll pane, with its own constraint.
        fieldsPanel.add(new JScrollPane(filterArea), strings[15]);
        fieldsPanel.add(hasherLabel);
        fieldsPanel.add(hasherField, strings[17]);
        fieldsPanel.add(sslCheckBox, strings[12]);
        fieldsPanel.add(templateCheckBox, strings[14]);
        fieldsPanel.add(templateCombo, strings[16]);
        return fieldsPanel;
    }

    /**
     * Save and cancel buttons in a shared button row, with a 12-pixel empty gap above them.
     */
    private JPanel createButtonsPanel() {
        JPanel buttonsPanel = UITools.createButtonsPanel(new JButton[] { saveButton, cancelButton },
                2);
        buttonsPanel.setBorder(
                BorderFactory.createEmptyBorder(
                        12,
                        0,
                        0,
                        0));
        return buttonsPanel;
    }

    /**
     * Linear scan of the combo items by getName; the first match ticks the checkbox and selects
     * that item. No match, including a null templateName, only clears the checkbox. Every item is
     * cast to AccountTemplate.
     */
    private void selectAccountTemplate(String templateName) {
        for (int i = 0, s = templateCombo.getItemCount(); i < s; i++) {
            if (((AccountTemplate) templateCombo.getItemAt(i)).getName().equals(templateName)) {
                templateCheckBox.setSelected(true);
                templateCombo.setSelectedIndex(i);
                return;
            }
        }
        templateCheckBox.setSelected(false);
    }

    /**
     * Only a one-character array has its char XORed with a fixed key; other arrays are returned
     * unchanged.
     */
    private static char[] toXorChars(String msg) {
        char[] chars = msg.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x3b;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(char[] chars) {
        // XORs each char in place with one of five keys chosen by position modulo 5, then interns
        // the result.
        for (int i = 0, len = chars.length; i < len; i++) {
            char a;
            switch (i % 5) 
            { 
                case 0: a = (char)68; break; 
                case 1: a = (char)5; break; 
                case 2: a = (char)98; break; 
                case 3: a = (char)98; break; 
                default: a = (char)59; break; 
            }
            chars[i] ^= a;
        }
        return new String(chars).intern();
    }

}
