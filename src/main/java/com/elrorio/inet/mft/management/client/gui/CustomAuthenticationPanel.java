/*
 * Edits a CustomAuthenticationServiceDescriptor through a class-name field and an optional account
 * template, chosen from a combo tied to a checkbox. The panel listens for AccountTemplatesEvent on
 * the shared context, keeps only events carrying its own name, fills the combo and re-selects the
 * template of the last descriptor set. setDescriptor copies a descriptor into the fields, and
 * getDescriptor builds a new one from them. isCorrect checks the class name, and reset removes the
 * listener, so reset must be called once the panel is no longer used.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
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

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class CustomAuthenticationPanel extends ContextPanel implements ServiceDescriptorEditor2, TemplateListener2 {

    /**
     * Positional strings used as resource keys and as MigLayout and BorderLayout constraints; each
     * index has one fixed use.
     */
    static private final String[] keys;

    private final String name;
    private final JLabel label;
    private final JTextField classNameField;
    private final JCheckBox templateCheckBox;
    private final JComboBox templateCombo;
    private final JButton button;
    /**
     * Null until setDescriptor runs. onTemplates reads it to restore the template selection after
     * the combo model is replaced.
     */
    private CustomAuthenticationServiceDescriptor descriptor;


    public CustomAuthenticationPanel(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
        label = new MarkedLabel();
        classNameField = new JTextField();
        templateCheckBox = new JCheckBox();
        templateCombo = new JComboBox();
        button = new JButton(new ServiceCreateAction(this.context, this));
        initLabels();
        layoutComponents();
        // Binding comes last because onTemplates touches templateCombo, which must already exist.
        this.context.bind(AccountTemplatesEvent.class, this);
    }

    public CustomAuthenticationPanel(EventContext context, String name, CustomAuthenticationServiceDescriptor descriptor) {
        this(context, name);
        // The combo may still be empty here, so selectTemplate may clear the checkbox. A later
        // templates event restores the choice from the stored descriptor.
        setDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof CustomAuthenticationServiceDescriptor;
    }

    public ServiceDescriptor getDescriptor() {
        // A template name is set only when the checkbox is ticked and an item is selected;
        // otherwise it is null. The class name is taken as typed, even when empty.
        return new CustomAuthenticationServiceDescriptor(classNameField.getText(), templateCheckBox.isSelected() && templateCombo.getSelectedItem() != null ? templateCombo.getSelectedItem().toString() : null);
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        // The cast throws ClassCastException for any other descriptor type; accepts reports which
        // types pass.
        this.descriptor = (CustomAuthenticationServiceDescriptor) descriptor;
        classNameField.setText(this.descriptor.getAuthenticationClassName());
        selectTemplate(this.descriptor.getAccountTemplate());
    }

    public void reset() {
        // Only the event binding is undone; field contents stay as they are.
        context.unbind(AccountTemplatesEvent.class, this);
    }

    public boolean isCorrect() {
        try {
            // notEmpty throws VerificationException for an empty field. The catch shows the
            // message and moves focus to the failing component.
            ComponentVerifier.notEmpty(classNameField, (new StringResource(context, keys[6])).toString());
            return true;
        } catch (VerificationException ve) {
            (new Notification(context, keys[5], ve.getMessage())).show();
            ve.getComponent().requestFocus();
            return false;
        }
    }

    public void onTemplates(AccountTemplatesEvent accounttemplatesevent) {
        // Several panels can share one context; the name filter keeps each panel to its own
        // templates.
        if (!name.equals(accounttemplatesevent.getName()))
            return;
        // Replacing the model drops the old selection, hence the re-select from the stored
        // descriptor.
        templateCombo.setModel(new DefaultComboBoxModel(accounttemplatesevent.getTemplates()));
        if (descriptor != null)
            selectTemplate(descriptor.getAccountTemplate());
    }

    public String toString() {
        return keys[9];
    }

    private void initLabels() {
        label.setText((new StringResource(context, keys[11])).toString());
        templateCheckBox.setText((new StringResource(context, keys[10])).toString());
    }

    private void layoutComponents() {
        new EnablingController(templateCheckBox, templateCombo);
        setLayout(new BorderLayout());
        add(new JScrollPane(createFieldsPanel()), keys[7]);
        add(createButtonsPanel(), keys[8]);
    }

    private JPanel createFieldsPanel() {
        JPanel panel = new JPanel(new MigLayout("", keys[3], keys[4]));
        panel.add(label);
        panel.add(classNameField, keys[0]);
        panel.add(templateCheckBox, keys[2]);
        panel.add(templateCombo, keys[1]);
        return panel;
    }

    private JPanel createButtonsPanel() {
        JPanel panel = UITools.createButtonsPanel(new JButton[]{button}, 2);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    /**
     * Scans the combo linearly and compares each AccountTemplate's name with s. On a match it
     * ticks the checkbox and selects that index. For example, with items a and b and s equal to b,
     * index 1 is selected. With no match, including a null s, it only clears the checkbox and
     * leaves the combo selection as it was. Items that are not AccountTemplate throw
     * ClassCastException.
     */
    private void selectTemplate(String s) {
        for (int i = 0; i < templateCombo.getItemCount(); i++) {
            AccountTemplate accounttemplate = (AccountTemplate) templateCombo.getItemAt(i);
            if (accounttemplate.getName().equals(s)) {
                templateCheckBox.setSelected(true);
                templateCombo.setSelectedIndex(i);
                return;
            }
        }

        templateCheckBox.setSelected(false);
    }

    static {
        keys = (new String[]{
                decodeString(encodeChars("")),
                decodeString(encodeChars("")),
                decodeString(encodeChars("")),
                decodeString(encodeChars("")),
                decodeString(encodeChars("")),
                decodeString(encodeChars("")),
                decodeString(encodeChars("")),
                decodeString(encodeChars("")),
                decodeString(encodeChars("")),
                decodeString(encodeChars("")),
                decodeString(encodeChars("")),
                decodeString(encodeChars(""))
        });
    }


    static private char[] encodeChars(String st) {
        // Only a one-character input is XOR-ed before decodeString; other inputs pass through
        // unchanged.
        char array[] = st.toCharArray();
        if (array.length == 1) array[0] ^= 0x3b;
        return array;
    }

    // Decodes a string constant with a five-key XOR cycle.
    static private String decodeString(char array[]) {
        int len = array.length;
        char resultArray[] = array;
        for (int i = 0; i < len; ++i) {
            resultArray[i] ^= (i % 5) == 0 ? 26 : ((i % 5) == 1 ? 75 : ((i % 5) == 2 ? 42 : ((i % 5) == 3 ? 95 : 59)));
        }
        return new String(resultArray).intern();
    }
}
