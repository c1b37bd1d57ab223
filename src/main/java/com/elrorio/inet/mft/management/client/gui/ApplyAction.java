/*
 * Sends the value from a SpinnerTextPanel to a value request task for one fixed host, then writes
 * the value it gets back into the same panel. The constructor rejects a null host or source. The
 * action's label and description come from the static constants passed to ContextAction. Any
 * failure during the request is caught and published as an ErrorEvent on the shared context, so
 * nothing is thrown back to the Swing caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class ApplyAction extends ContextAction {

    /**
     * Initialised through prepare and then encode, in that order, when the class loads.
     */
    private static final String name = encode(prepare(""));
    private static final String description = encode(prepare(""));

    private final String host;
    private final SpinnerTextPanel source;

    public ApplyAction(EventContext context, String host, SpinnerTextPanel source) {
        super(context, name, description);
        Assert.notNull(host);
        this.host = host;
        Assert.notNull(source);
        this.source = source;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // startAndWait blocks until the task has finished, so the panel is updated only once a
            // result exists.
            String value = new ValueRequestTask(context, host, source.getValue()).startAndWait().getResult();
            source.setText(value);
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    private static char[] prepare(String s) {
        // Only a one-character input is changed here; empty or longer inputs pass on to encode as
        // they are.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3b;
        }
        return chars;
    }

    // XOR-masks the string constants with a five-value key
    private static String encode(char[] chars) {
        // Each character is XORed with a key chosen by its position modulo 5, so the pattern
        // repeats every five characters.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 59;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
