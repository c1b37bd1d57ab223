/*
 * A command that wraps a non-null SerializedObject target. getName returns one table string, and
 * getParametersString puts another table string in front of EndpointCodec's encoding of the
 * target. accept passes the command to a ProfileCommandListener. The two-entry table is built when
 * the class loads.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ProfileCommand
extends Command
{
    private final SerializedObject target;
    /**
     * Entry 0 is the command name and entry 1 the prefix of the parameter text.
     */
    private static final String[] strings = {ProfileCommand.decodeString(ProfileCommand.decodeChars("")), ProfileCommand.decodeString(ProfileCommand.decodeChars(""))};

    public ProfileCommand(Session session, SerializedObject serializedObject) {
        super(session);
        // A null object fails the assertion before the field is set.
        Assert.notNull(serializedObject);
        this.target = serializedObject;
    }

    public SerializedObject getTarget() {
        return this.target;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // The target is encoded again on every call; nothing is cached.
        return strings[1] + EndpointCodec.encode(this.target);
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((ProfileCommandListener)eventHandler).handle(this);
    }

    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        // Only an input of length one is XORed with the fixed mask.
        if (chars.length == 1) {
            int index = 0;
            chars[index] = (char)(chars[index] ^ 0x65);
        }
        return chars;
    }

    // Undoes the position-dependent XOR masking of the string table
    private static String decodeString(char[] chars) {
        int length;
        char[] source = chars;
        // Walks the array once, rewriting each character in place before interning.
        for (int i = 0; (length = source.length) > i; ++i) {
            int index = i;
            chars = ProfileCommand.xorAt(length, chars, i, index, source[index]);
        }
        return new String(source).intern();
    }

    /**
     * The mask for each character depends on its index mod 5, not on the key passed in.
     */
    private static char[] xorAt(int key, char[] chars, int position, int index, char value) {
        char[] result;
        char original = value;
        char[] target = result = chars;
        int slot = index;
        switch (position % 5) {
            case 0: {
                key = 47;
                break;
            }
            case 1: {
                key = 126;
                break;
            }
            case 2: {
                key = 39;
                break;
            }
            case 3: {
                key = 75;
                break;
            }
            default: {
                key = 101;
            }
        }
        target[slot] = (char)(original ^ key);
        return result;
    }
}
