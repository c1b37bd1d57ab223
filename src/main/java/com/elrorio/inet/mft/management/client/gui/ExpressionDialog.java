/*
 * Dialog that edits an Expression against a context object class through an
 * ExpressionPropertiesPanel. OK asks the panel to evaluate and shows one of two notifications by
 * the result; onOKAction does not dispose the dialog. Enter and Escape are bound through the
 * content's input and action maps to the OK and cancel actions. invokeCancel lets other code in
 * the package trigger the cancel path.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.workflow.Expression;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

class ExpressionDialog extends StandardDialog {
    private final ExpressionPropertiesPanel contentPanel;

    static private final String okKey;
    static private final String okMnemonicKey;
    static private final String cancelKey;
    static private final String cancelMnemonicKey;
    static private final String titleKey;
    static private final String validationTitleKey;
    static private final String validationMessageKey;
    static private final String[] keys;

    public ExpressionDialog(EventContext context, Class contextObjectClass, Expression expression) {
        // No parent window; the title is resolved through StringResource from titleKey.
        super(null, new StringResource(context, titleKey).toString(), new ExpressionPropertiesPanel(context, contextObjectClass, expression), context);
        // StandardDialog keeps the panel passed to super in content. This cast keeps a typed
        // reference so evaluate can be called.
        contentPanel = (ExpressionPropertiesPanel) content;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        packed = false;
        // A fixed 360 by 400 size is set instead of a packed size.
        setSize(new Dimension(360, 400));

    }

    protected void initOkAction2(ResourceBundle res) {
        okAction = new OkAction(this, res.getString(okKey));
        // The mnemonic is the first character of the resource string; an empty resource value
        // would make charAt(0) throw.
        okAction.putValue(keys[1], new Integer(res.getString(okMnemonicKey).charAt(0)));
        InputMap im = content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        // WHEN_IN_FOCUSED_WINDOW lets Enter fire OK while any child has focus. keys[0] is the
        // shared name linking the input map entry to the action map entry.
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), keys[0]);
        ActionMap am = content.getActionMap();
        am.put(keys[0], okAction);
    }

    @Override
    protected void onOKAction() {
        // The boolean from evaluate picks the notification; only the first form passes the extra
        // argument 1.
        if (contentPanel.evaluate()) {
            new Notification(context, titleKey, validationTitleKey, 1).show();
        } else {
            new Notification(context, titleKey, validationMessageKey).show();
        }
    }

    protected void initCancelAction2(ResourceBundle res) {
        // Same wiring as the OK action, with Escape and keys[2] bound to an OwnerAction.
        cancelAction = new OwnerAction(this, res.getString(cancelKey));
        cancelAction.putValue(keys[1], new Integer(res.getString(cancelMnemonicKey).charAt(0)));
        InputMap im = content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), keys[2]);
        ActionMap am = content.getActionMap();
        am.put(keys[2], cancelAction);
    }

    /**
     * A static entry point for package code that holds a dialog reference and must cancel it.
     */
    static void invokeCancel(ExpressionDialog expressiondialog) {
        expressiondialog.onCancelAction();
    }


    static {
        okKey = decodeString(prepareChars(""));
        cancelMnemonicKey = decodeString(prepareChars(""));
        validationMessageKey = decodeString(prepareChars(""));
        validationTitleKey = decodeString(prepareChars(""));
        cancelKey = decodeString(prepareChars(""));
        titleKey = decodeString(prepareChars(""));
        okMnemonicKey = decodeString(prepareChars(""));
        keys = (new String[]{
                decodeString(prepareChars("")),
                decodeString(prepareChars("")),
                decodeString(prepareChars(""))
        });
    }


    static private char[] prepareChars(String st) {
        char array[] = st.toCharArray();
        if (array.length == 1)
            array[0] ^= 0x1c;
        return array;
    }

    // Decodes a string constant with a five-key XOR cycle.
    static private String decodeString(char array[]) {
        int len = array.length;
        char resultArray[] = array;
        for (int i = 0; i < len; ++i) {
            resultArray[i] ^= (i % 5) == 0 ? 107 : ((i % 5) == 1 ? 50 : ((i % 5) == 2 ? 32 : ((i % 5) == 3 ? 75 : 28)));
        }
        return new String(resultArray).intern();
    }
}
