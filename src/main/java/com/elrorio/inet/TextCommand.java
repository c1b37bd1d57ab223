/*
 * Command carrying text as bytes. The String constructor encodes the text with StringTools under
 * the name in strings[1] and passes the value of nextId(session) as the timestamp. getText decodes
 * with the same name, so text round-trips through the byte form. getParametersString shows the
 * inherited id and the decoded text, and accept passes the command to a TextCommandHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class TextCommand extends AbstractDataCommand {
    private final byte[] data;
    private static final String[] strings = new String[]{
      decodeChars(xorChars("")),
      decodeChars(xorChars("")), decodeChars(xorChars("")),
      decodeChars(xorChars("")) };

    public TextCommand(Session session, long timestamp, byte[] data) {
        super(session, timestamp);
        // Null data is refused; the array is kept as given, and getData returns that same array.
        Assert.notNull(data);
        this.data = data;
    }

    public TextCommand(Session session, String text) {
        this(session, nextId(session), StringTools.encode(text, strings[1]));
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Decodes again on each call, including every call from getParametersString; no string is
     * cached.
     */
    public String getText() {
        return StringTools.decode(data, strings[1]);
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        return strings[2] +  id + strings[3] + getText();
    }

    /**
     * The cast throws ClassCastException unless the handler implements TextCommandHandler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((TextCommandHandler) handler).onTextCommand(this);
    }

    /**
     * A one-character input alone is changed, by XOR with 'x' (120, the same as decodeChars's
     * default key).
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'x');
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by index modulo 5, so the pattern repeats every
     * five chars, and returns the interned string.
     */
    private static String decodeChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
