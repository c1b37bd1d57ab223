/*
 * Dialog for picking an action type and editing it in its own panel. createPanels gets one
 * ActionPanel per registered action class, sorted with EventClassComparator, by dispatching a
 * TypeMappingEvent for each. The same panels fill a CardLayout, keyed by their toString, and the
 * combo box, whose CardSwitchListener switches the visible card. OK closes the dialog only when
 * the selected panel reports itself correct.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientSettings;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

final class ClassChooserDialog extends StandardDialog {

    private static final String dialogTitle = decodeString(prepareChars(""));

    private static final String comboLabel = decodeString(prepareChars(""));

    private static final String[] panelNames = {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
    };

    private static final Dimension dialogSize = new Dimension(500, 450);

    private final JComboBox typeSelector;

    private final InsertTextAction nameEditor;

    private final Class targetClass;

    public ClassChooserDialog(EventContext context, Class targetClass, ObjectProperty[] properties) {
        super(null, new StringResource(context, dialogTitle).toString(), new JPanel(new BorderLayout()), context);
        this.targetClass = targetClass;
        GridBagPanel comboPanel = new GridBagPanel();

        // Cards are added under each panel's toString, so those strings must stay distinct for
        // card switching to reach every panel.
        JPanel centerContainer = new JPanel(new CardLayout());
        ActionPanel[] actionPanels = createPanels();
        for (int i = 0; i < actionPanels.length; i++) {
            ActionPanel actionPanel = actionPanels[i];
            centerContainer.add(actionPanel, actionPanel.toString());
        }
        typeSelector = new JComboBox(actionPanels);
        typeSelector.addItemListener(new CardSwitchListener(this, centerContainer));

        // The combo box selects its first item when it is built, before the listener is added, so
        // that panel's content is loaded here by hand.
        if (typeSelector.getSelectedItem() != null) {
            ((ActionPanel)typeSelector.getSelectedItem()).loadContent();
        }
        // The insert-text action gets the property names in order and targets the first panel;
        // with no panels it keeps no target.
        nameEditor = new InsertTextAction(this.context, propertyNames(properties));

        JButton startButton = new JButton(nameEditor);
        startButton.addFocusListener(new FocusGainListener(this));

        comboPanel.addLine(new JLabel(new StringResource(context, comboLabel).toString()), typeSelector, startButton);

        if (actionPanels.length > 0) {
            ActionPanel selectedPanel = actionPanels[0];
            typeSelector.setSelectedItem(selectedPanel);
            nameEditor.setTarget(selectedPanel);
        }

        getContent().add(comboPanel, panelNames[0]);
        getContent().add(centerContainer, panelNames[1]);
        packed = false;
        // Fixed size of 500 by 450 pixels.
        setSize(dialogSize);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

    }

    public ActionContext selectedActionContext() {
        return ((ActionPanel) typeSelector.getSelectedItem()).getActionContext();
    }

    private ActionPanel[] createPanels() {
        Class[] actionClasses = new ClientSettings(context).getRegistry().getActionClasses();

        Arrays.sort(actionClasses, new EventClassComparator());

        ActionPanel[] panels = new ActionPanel[actionClasses.length];

        for (int i = 0; i < actionClasses.length; i++) {
            panels[i] = new TypeMappingEvent(context, targetClass, actionClasses[i]).dispatch().getConverter();
        }

        return panels;
    }

    /**
     * An incorrect panel leaves the dialog open and canceled state unchanged; it is hidden, not
     * disposed, so the caller can still read selectedActionContext.
     */
    @Override
    protected void onOKAction() {
        if (((ActionPanel) typeSelector.getSelectedItem()).isCorrect()) {
            setCanceled(false);
            setVisible(false);
        }
    }

    private String[] propertyNames(ObjectProperty[] properties) {
        String[] result = new String[properties.length];

        for (int i = 0; i < result.length; i++) {
            result[i] = properties[i].getName();
        }

        return result;
    }

    /**
     * Gives helpers that hold this dialog, such as the FocusGainListener, access to the private
     * editor.
     */
    static InsertTextAction getNameEditor(ClassChooserDialog d) {
        return d.nameEditor;
    }
    // Flips the first character of a single-character string before the XOR pass
    private static char[] prepareChars(String text) {
        char[] buffer = text.toCharArray();
        if (buffer.length == 1) {
            buffer[0] = (char)(buffer[0] ^ 48);
        }
        return buffer;
    }
    // XOR-decodes an obfuscated string constant with a five-value key
    private static String decodeString(char[] buffer) {
        for (int pos = 0, limit = buffer.length; limit > pos; pos++) {
            buffer[pos] = (char)(buffer[pos] ^ (pos % 5 == 0 ? 19 : pos % 5 == 1 ? 10 : pos % 5 == 2 ? 61 : pos % 5 == 3 ? 42 : 48));
        }
        return new String(buffer).intern();
    }
}
