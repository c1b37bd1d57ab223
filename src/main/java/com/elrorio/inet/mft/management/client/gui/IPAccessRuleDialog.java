/*
 * Dialog for creating or editing an IPAccessRule, built around an IPAccessRulePanel. The
 * one-argument constructor opens with the create title. The two-argument constructor reuses it,
 * swaps in the edit title and loads the given rule into the panel; getRule reads the rule back
 * from the panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

final class IPAccessRuleDialog extends StandardDialog {

    private static final String titleKey = decodeString(prepareChars(""));
    private static final String editTitleKey = decodeString(prepareChars(""));

    private final IPAccessRulePanel dialogPanel;

    public IPAccessRuleDialog(EventContext context) {
        // The panel is created inline because Java requires the superclass call before any field
        // is set; the next line retrieves it through getContent.
        super(null, (new StringResource(context, titleKey)).toString(), new IPAccessRulePanel(context), context);
        // The cast relies on getContent returning the IPAccessRulePanel passed to super.
        this.dialogPanel = (IPAccessRulePanel)this.getContent();
    }

    public IPAccessRuleDialog(EventContext context, IPAccessRule rule) {
        this(context);
        this.setTitle(new StringResource(context, editTitleKey).toString());
        this.dialogPanel.setRule(rule);

    }


    /**
     * Delegates to the panel; the dialog itself keeps no rule.
     */
    public IPAccessRule getRule() {
        return this.dialogPanel.getRule();
    }


    // XOR-decodes an obfuscated string constant with a five-value repeating key.
    private static String decodeString(char[] chars) {
        // Keys cycle 42, 80, 64, 83, 30 by index modulo 5; the array is changed in place and the
        // result is interned.
        int length = chars.length;

        for(int index = 0; length > index; ++index) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[index] = (char)(chars[index] ^ key);
        }

        return (new String(chars)).intern();
    }

    /**
     * A single character is pre-XORed with 30, the same value decodeString uses at index 4.
     */
    private static char[] prepareChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 30);
        }

        return chars;
    }

}
