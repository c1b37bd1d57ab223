/*
 * A Swing action base class that reads its display name and mnemonic from string resources through
 * an EventContext, and lets subclasses add a keyboard accelerator. The property keys used with
 * putValue come from a static table that a class-level XOR routine builds from string constants.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public abstract class ContextAction extends AbstractAction {
    protected final EventContext context;

    /**
     * The context is required and is kept for subclasses. Both resource names are looked up
     * through StringResource against that context.
     */
    protected ContextAction(
            EventContext context,
            String nameResource,
            String mnemonicResource
    ) {
        super();
        boolean stopEarly = ContextAction.stopEarly;
        Assert.notNull(context);

        this.context = context;

        String name = new StringResource(this.context, nameResource).toString();
        putValue(labels[2], name);

        String mnemonicResourceString = new StringResource(this.context, mnemonicResource).toString();
        // Only the first character of the resolved mnemonic string is used, as its char code. An
        // empty resolved string makes charAt throw StringIndexOutOfBoundsException.
        Character mnemonicResourceChar = new Character(mnemonicResourceString.charAt(0));
        putValue(labels[1], new Integer(mnemonicResourceChar.charValue()));

        if (Event.counter != 0) {
            ContextAction.stopEarly = !stopEarly;
        }
    }

    /**
     * Takes a KeyEvent key code and modifier mask as accepted by KeyStroke.getKeyStroke, and
     * stores the stroke under the key held in labels[0].
     */
    protected void setAccelerator(int code, int modifiers) {
        putValue(labels[0], KeyStroke.getKeyStroke(code, modifiers));
    }

    public static boolean stopEarly = false;
    /**
     * labels[2] holds the name key, labels[1] the mnemonic key and labels[0] the accelerator key,
     * as used by the constructor and setAccelerator.
     */
    private static final String labels[] =
        { decodeChars(toCharBuffer("")),
          decodeChars(toCharBuffer("")),
          decodeChars(toCharBuffer(""))
        };
    private static char[] toCharBuffer(String data) {
        final char[] in = data.toCharArray();
        // A single-character input is XORed with the key that decodeChars applies when index mod 5
        // is 4. Any other length passes through unchanged.
        final boolean xor = in.length != 1;
        if (!xor) {
            in[0] ^= '9';
        }
        return in;
    }

    private static String decodeChars(char[] out) {
        final char[] chars = out;
        int length = out.length;
        int index = 0;
        // The keys repeat every five characters by index. The result is interned, so equal keys
        // share one String instance.
        while ((length = length) > index) {
            char c = chars[index];
            switch (index%5) {
                case 0: {
                    c ^= 'j';
                    break;
                }
                case 1: {
                    c ^= 'm';
                    break;
                }
                case 2: {
                    c ^= 'o';
                    break;
                }
                case 3: {
                    c ^= 'Y';
                    break;
                }
                default: {
                    c ^= '9';
                    break;
                }
            }
            chars[index] = c;
            index = index+1;
        }
        out = chars;

        return new String(out).intern();
    }


}
