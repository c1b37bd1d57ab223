/*
 * Form page for creating or editing a workflow trigger: a required name, an event class chosen
 * from the configured trigger event classes, a free description and an allow-error checkbox.
 * Instance field initializers build the components, including the sorted event class combo, before
 * the constructor body runs applyLabels and layoutFields. populate copies a Trigger into the
 * fields, the getters read them back, and isCorrect checks the name.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientSettings;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

final class TriggerEditorPanel extends FormPanel {

    public static final String title;
    public static final String description;


    /**
     * Field initializers run after the super call and before applyLabels, so every component
     * exists when labels and layout are applied.
     */
    public TriggerEditorPanel(EventContext context) {
        super(context, new StandardPanel());
        applyLabels();
        layoutFields();
    }

    /**
     * The checkbox is set after the combo selection, whose change reaches the item listener added
     * in layoutFields, so the trigger's own allow-error flag is the value that stays.
     */
    public void populate(Trigger trigger) {
        nameField.setText(trigger.getName());
        // On this non-editable combo, a class missing from the list leaves the previous selection
        // in place.
        eventClassBox.setSelectedItem(trigger.getEventClass());
        descriptionArea.setText(trigger.getDescription());
        allowErrorCheckBox.setSelected(trigger.getAllowErrorEvent());
    }

    public String getTriggerName() {
        return nameField.getText();
    }

    public Class getEventClass() {
        return (Class) eventClassBox.getSelectedItem();
    }

    public String getDescription() {
        return descriptionArea.getText();
    }

    public boolean isAllowErrorEvent() {
        return allowErrorCheckBox.isSelected();
    }

    /**
     * Returns the localized panel description text, unlike getDescription, which returns what the
     * user typed.
     */
    public String getDescriptionText() {
        return new StringResource(context, description).toString();
    }

    @Override
    public boolean allowsPrevious() {
        return false;
    }

    /**
     * Only the name is checked; on failure the message is shown, focus moves to the component
     * named by the exception, and false is returned.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(nameField, emptyNameMessage);
        }
        catch (VerificationException e) {
            new Notification(context, verificationTitle, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return new StringResource(context, title).toString();
    }

    /**
     * Sorts the configured event classes with EventClassComparator, then installs a custom
     * renderer and a type-ahead key selection manager on the combo.
     */
    private javax.swing.JComboBox createEventClassBox() {
        ClientSettings options = new ClientSettings(context);
        Class eventClasses[] = options.getTriggerSettings().getEventClasses();
        Arrays.sort(eventClasses, new EventClassComparator());
        JComboBox classBox = new JComboBox(eventClasses);
        classBox.setRenderer(new DefaultAction());
        classBox.setKeySelectionManager(new TypeAheadKeySelectionManager(classBox));
        return classBox;
    }

    private void applyLabels() {
        nameLabel.setText((new StringResource(context, nameLabelText)).toString());
        typeLabel.setText((new StringResource(context, typeLabelText)).toString());
        descriptionLabel.setText((new StringResource(context, descriptionLabelText)).toString());
        allowErrorCheckBox.setText((new StringResource(context, allowErrorLabelText)).toString());
        // toString supplies the localized title, so the note shows title and description together.
        notePanel.addContentLabel(toString(), getDescriptionText());
    }

    private void layoutFields() {
        // The item listener receives every later selection change on the combo, including those
        // made by populate.
        eventClassBox.addItemListener(new TriggerErrorItemListener(this, null));
        allowErrorCheckBox.setSelected(true);
        StandardPanel panel = (StandardPanel) contentPanel;
        panel.addTextField(nameLabel, nameField);
        panel.addComboBox(typeLabel, eventClassBox);
        panel.addTextArea(descriptionLabel, descriptionArea);
        panel.addCheckBox(allowErrorCheckBox);
        panel.finish();
    }

    /**
     * Static accessors expose the private combo and checkbox to other classes in this package.
     */
    static JComboBox getEventClassBox(TriggerEditorPanel panel) {
        return panel.eventClassBox;
    }

    static JCheckBox getAllowErrorBox(TriggerEditorPanel panel) {
        return panel.allowErrorCheckBox;
    }

    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(30);
    private final JLabel typeLabel = new JLabel();
    /**
     * Built by a method call in the initializer, which runs after the super constructor and uses
     * context.
     */
    private final JComboBox eventClassBox = createEventClassBox();
    private final JLabel descriptionLabel = new JLabel();
    private final JTextArea descriptionArea = new JTextArea(5, 30);
    private final JCheckBox allowErrorCheckBox = new JCheckBox();
    private static final String nameLabelText;
    private static final String typeLabelText;
    private static final String descriptionLabelText;
    private static final String allowErrorLabelText;
    private static final String verificationTitle;
    private static final String emptyNameMessage;
    private static final int textFieldColumns = 30;
    private static final int textAreaRows = 5;

    static {
        // Assigns the static label and message texts once at class initialization, before any
        // panel is built.
        verificationTitle = decodeXor(toXorChars(""));
        emptyNameMessage = decodeXor(toXorChars(""));
        title = decodeXor(toXorChars(""));
        description = decodeXor(toXorChars(""));
        nameLabelText = decodeXor(toXorChars(""));
        descriptionLabelText = decodeXor(toXorChars(""));
        typeLabelText = decodeXor(toXorChars(""));
        allowErrorLabelText = decodeXor(toXorChars(""));
    }

    // Decodes obfuscated string constants in two steps.
    private static char[] toXorChars(String s) {
        char test[] = s.toCharArray();
        if (test.length == 1) {
            int decoder = 94;
            test[0] ^= decoder;
        }
        return test;
    }

    /**
     * XORs each char in place with the repeating five-entry key by index modulo 5 and interns the
     * result.
     */
    private static String decodeXor(char chars[]) {
        int i = 0;
        for (int j = chars.length; i < j; i++)
            chars[i] ^= new int[] { 111, 1, 98, 1, 94 }[i % 5];

        return (new String(chars)).intern();
    }
}
