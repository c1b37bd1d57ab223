/*
 * Turns a panel refresh into a context-aware action. The name and description passed to
 * ContextAction are built once in the static initializer, and each time the action fires it asks
 * the held PasswordServicePanel to refresh itself.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class CommitAction extends ContextAction {

    public CommitAction(EventContext context, PasswordServicePanel target) {
        super(
            context,
            CommitAction.strings[0],
            CommitAction.strings[1]
        );

        // The target must not be null, because actionPerformed calls it without checking.
        Assert.notNull(target);
        this.target = target;
    }

    public void actionPerformed(ActionEvent event) {
        target.refreshPanel();
    }

    private final PasswordServicePanel target;
    private static final String[] strings;

    static {
        strings = new String[]{
            CommitAction.decodeChars(
                CommitAction.toCharBuffer("")
            ),
            CommitAction.decodeChars(
                CommitAction.toCharBuffer("")
            )
        };
    }

    /**
     * Only a one-character input is XORed here, with 77; empty and longer inputs pass through
     * unchanged.
     */
    private static char[] toCharBuffer(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 77;
        }

        return chars;
    }

    // XOR-decodes a string constant
    private static String decodeChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            // The key repeats every five positions, so index 7 uses 87 because 7 % 5 == 2. A
            // one-character input is XORed twice in total: first with 77 in toCharBuffer, then
            // with 121 here.
            chars[i] ^= (i % 5 == 0) ? 121 : (i % 5 == 1) ? 32 : (i % 5 == 2) ? 87 : (i % 5 == 3) ? 88 : 77;
        }

        // intern() returns the pooled copy, so equal decoded texts share one String instance.
        return new String(chars).intern();
    }
}
