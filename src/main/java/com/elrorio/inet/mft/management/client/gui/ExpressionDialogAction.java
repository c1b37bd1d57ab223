/*
 * Opens an ExpressionDialog for the expression an ExpressionPanel currently holds, together with a
 * class set beforehand. Until setSelectedClass has been called, actionPerformed does nothing. The
 * expression is read from the panel afresh on every invocation, so later edits in the panel are
 * picked up.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.workflow.Expression;

import java.awt.event.ActionEvent;

final class ExpressionDialogAction extends ContextAction {

    private static final String actionName = decodeChars(toCharBuffer(""));
    private static final String actionDescription = decodeChars(toCharBuffer(""));

    private ExpressionPanel source;
    /**
     * Null until setSelectedClass is called; the setter rejects null, so once set it stays
     * non-null.
     */
    private Class selectedClass;

    public ExpressionDialogAction(EventContext context, ExpressionPanel source) {
        super(context, actionName, actionDescription);
        Assert.notNull(source);
        this.source = source;
    }

    public void setSelectedClass(Class selectedClass) {
        Assert.notNull(selectedClass);
        this.selectedClass = selectedClass;
    }

    public void actionPerformed(ActionEvent e) {
        // Without a selected class the action quietly does nothing.
        if (selectedClass == null) return;

        Expression expression = source.getExpression();
        // The dialog is shown here and not disposed here.
        new ExpressionDialog(context, selectedClass, expression).setVisible(true);
    }

    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets the extra XOR with 119; other lengths come back
        // unchanged.
        if (chars.length == 1) {
            char first = chars[0];
            chars[0] = (char)(first ^ 119);
        }
        return chars;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decodeChars(char[] chars) {
        for (int n = chars.length, i = 0; i < n; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
