package com.elrorio.inet;

import com.elrorio.inet.Protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringCommand
extends Command {
    private final String value;
    private static final String[] strings = {StringCommand.decodeString(StringCommand.decodeChars("")), StringCommand.decodeString(StringCommand.decodeChars(""))};

    public StringCommand(Session session, String value) {
        super(session);
        Assert.isValidString(value);
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        return strings[0] + this.value;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((StringCommandListener)eventHandler).handle(this);
    }

    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            int index = 0;
            chars[index] = (char)(chars[index] ^ 0x5A);
        }
        return chars;
    }

    // Undoes the position-dependent XOR masking of the string table
    private static String decodeString(char[] chars) {
        int length;
        char[] source = chars;
        for (int i = 0; (length = source.length) > i; ++i) {
            int index = i;
            chars = StringCommand.xorAt(length, chars, i, index, source[index]);
        }
        return new String(source).intern();
    }

    private static char[] xorAt(int key, char[] chars, int position, int index, char value) {
        char[] result;
        char original = value;
        char[] target = result = chars;
        int slot = index;
        switch (position % 5) {
            case 0: {
                key = 10;
                break;
            }
            case 1: {
                key = 120;
                break;
            }
            case 2: {
                key = 99;
                break;
            }
            case 3: {
                key = 65;
                break;
            }
            default: {
                key = 90;
            }
        }
        target[slot] = (char)(original ^ key);
        return result;
    }
}
