/*
 * Builds a dialog that shows an action editor panel above a single OK button. The editor is
 * whatever converter a type-mapping event returns for the descriptor class and the action
 * context's action class. The editor receives the caller's action context and hands it back
 * through getActionContext. onOKAction closes the dialog and clears the cancel flag only once the
 * editor reports its input correct. The OK button's action is built from the given properties'
 * names, and package code reaches it through getOkAction.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JPanel;

final class ActionEditorDialog extends StandardDialog {

    private static final String title = decodeString(prepareChars(""));
    /**
     * Fixed size set explicitly at the end of the constructor.
     */
    private static final Dimension size = new Dimension(500, 450);


    private final ActionPanel actionEditor;
    private final InsertTextAction okAction;
    private static final String[] labels = {
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    public ActionEditorDialog(EventContext context, ActionContext actionContext,
                              Class descriptorClass, ObjectProperty[] properties) {
        // Passes a null owner. The content panel uses a BorderLayout with a 12-pixel vertical gap,
        // and entries of labels serve as the constraints when the button row and the editor are
        // added below.
        super(null, new StringResource(context, title).toString(), new JPanel(new BorderLayout(0, 12)), context);

        TypeMappingEvent typeMappingEvent = new TypeMappingEvent(this.context, descriptorClass, actionContext.getActionClass());
        // The editor must exist before the action context is assigned to it on the next line.
        actionEditor = typeMappingEvent.dispatch().getConverter();
        actionEditor.setActionContext(actionContext);

        okAction = new InsertTextAction(this.context, propertyNames(properties));
        JButton okButton = new JButton(okAction);
        // The focus listener is given this dialog as its owner.
        okButton.addFocusListener(new OwnerFocusListener(this));

        JPanel buttons = UITools.createButtonsPanel(new JButton[] {okButton}, 2);

        getContent().add(buttons, labels[0]);
        getContent().add(actionEditor, labels[1]);
        packed = false;
        setSize(size);
    }

    public ActionContext getActionContext() {
        return actionEditor.getActionContext();
    }

    @Override
    protected void onOKAction() {
        // If the editor rejects its input, the dialog stays visible and the cancel flag is
        // untouched, so the user can keep editing.
        if (actionEditor.isCorrect()) {
            setCanceled(false);
            setVisible(false);
        }
    }

    /**
     * Allocates one slot per property and fills slots by index from each property's getName.
     */
    private String[] propertyNames(ObjectProperty[] properties) {
        boolean npe = AbstractPropertyPanel.instanceCount != 0;
        String[] names = new String[properties.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = properties[i].getName();
            if (npe) {
                break;
            }
        }
        return names;
    }

    /**
     * Lets package code reach the private OK action of a given dialog instance; a null dialog
     * throws NullPointerException.
     */
    static InsertTextAction getOkAction(ActionEditorDialog dialog) {
        return dialog.okAction;
    }

    /**
     * Turns the text into a char array, and XORs a one-character input with a constant before
     * decodeString runs.
     */
    private static char[] prepareChars(String encoded) {
        char[] array = encoded.toCharArray();
        if (array.length == 1) {array[0] ^= '~';}
        return array;
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(char[] array) {
        // XORs each char in place with a five-entry key, cycled by index modulo 5, then interns
        // the result so equal constants share one String.
        for (int i = 0, l = array.length; l > i; i++) {
            array[i] = (char) (array[i] ^ (new int[] {26, 69, 76, 89, 126})[i % 5]);
        }
        return new String(array).intern();
    }
}
