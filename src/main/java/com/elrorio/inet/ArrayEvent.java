/*
 * Wraps an array of file records in a command event tied to a session and a numeric id. Handlers
 * receive it through accept, which casts each handler to ArrayEventHandler. getParametersString
 * renders the id and then every record in array order. Its text constants come from a static table
 * built once when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * <b>ArrayEvent class.</b>
 * 
 */
public class ArrayEvent extends AbstractDataCommand {
    /**
     * Stored as passed, not copied, so getItems returns this same array and any change a caller
     * makes to it shows up in later getParametersString output.
     */
    private final FileRecord[] items;

    /**
     * Each entry is built at class load by passing its literal through xorPrepare and then
     * xorDecode. Entry 0 is the event name, entry 2 starts the parameter text, and entry 1 follows
     * the id.
     */
    private static final String[] strings = {
        xorDecode(xorPrepare("")),
        xorDecode(xorPrepare("")),
        xorDecode(xorPrepare(""))
    };

    /**
     * Constructs a new <code>ArrayEvent</code>.
     * @param context Event's dispatcher.
     * @param id ID of the event.
     * @param items Array of items.
     */
    public ArrayEvent(Session context, long id, FileRecord[] items) {
        super(context, id);
        Assert.notNull(items);
        this.items = items;
    }

    /**
     * Returns the array of items.
     * @return The array of items.
     */
    public FileRecord[] getItems() {
        return items;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        StringBuffer sb = new StringBuffer(strings[2]).append(id);
        sb.append(strings[1]);
        // Records are appended in array order, each through its own string form, and a separator
        // goes before every record except the first. An empty array adds no record text.
        for (int i = 0; i < items.length; i++) {
            if (i > 0)
                sb.append("");
            sb.append(items[i]);
        }
        sb.append("");
        return sb.toString();
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((ArrayEventHandler) eventHandler).onArrayEvent(this);
    }

    /**
     * Changes only a one-character input, xoring that single char with one key before xorDecode
     * runs. Longer inputs are returned unchanged.
     */
    private static char[] xorPrepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x42;
        return chars;
    }

    /**
     * Xors each char in place with one of five keys, chosen by its index modulo 5, then interns
     * the result so equal texts share one instance.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 0x24;
                    break;
                case 1:
                    key = 0x48;
                    break;
                case 2:
                    key = 0x10;
                    break;
                case 3:
                    key = 0x31;
                    break;
                default:
                    key = 0x42;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
