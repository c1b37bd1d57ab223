/*
 * Saves the password service settings edited in a PasswordServicePanel. actionPerformed runs
 * SetPasswordServiceOperation for the panel's item name and descriptor through TaskPerformer, then
 * asks the panel to update its descriptor. Any failure is reported as an ErrorEvent instead of
 * being thrown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.SetPasswordServiceOperation;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;

class RunTaskAction extends ContextAction {

    private final PasswordServicePanel owner;
    private static final String[] strings;
    static {
        String[] values = new String[3];
        strings = values;
        char[] chars;
        chars = toCharBuffer("");
        strings[0] = decodeChars(chars);
        chars = toCharBuffer("");
        strings[1] = decodeChars(chars);
        chars = toCharBuffer("");
        strings[2] = decodeChars(chars);
    }

    
    public RunTaskAction(EventContext context, PasswordServicePanel owner) {
        // The name and description come from the static table, so the static block must have run
        // first. A null owner fails the assertion.
        super(context, strings[1], strings[0]);

        Assert.notNull(owner);
        this.owner = owner;
    }

    
    public void actionPerformed(ActionEvent e) {
        try {
            new TaskPerformer(new StringResource(context, strings[2]).toString(), true, new AbstractTask[]{
                    new SetPasswordServiceOperation(context, owner.getItemName(), owner.getDescriptor())
            }).start();

            // This runs only if start() returned without throwing, so the panel is not updated
            // after a failed save.
            owner.updateDescriptor();
        } catch (Throwable th) {
            // Catching Throwable keeps every error, including runtime ones, inside the handler,
            // where it is shown to the user.
            new ErrorEvent(context, th, true).fire();
        }
    }

    
    /**
     * A one-character template is XORed with 114, the key's last value, before decodeChars applies
     * the whole key.
     */
    private static char[] toCharBuffer(String templateName) {
        char[] charBuffer = templateName.toCharArray();
        if (charBuffer.length == 1) {
            charBuffer[0] = (char) (charBuffer[0] ^ 114);
        }
        return charBuffer;
    }

    // XOR-decodes the buffer with a repeating five-value key
    private static String decodeChars(char[] charBuffer) {
        for (int x = 0, y = 0, z = charBuffer.length; y < z; y++, x = x < 4 ? x + 1 : 0) {
            charBuffer[y] = (char) (charBuffer[y] ^ (x == 0 ? 16 : x == 1 ? 58 : x == 2 ? 13 : x == 3 ? 127 : 114));
        }
        return new String(charBuffer).intern();
    }
}
