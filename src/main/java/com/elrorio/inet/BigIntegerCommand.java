/*
 * A command that carries a raw byte array and can read it back as a signed BigInteger. Its name
 * and the fixed text around its parameters come from a static table that is built once when the
 * class loads, by passing each entry through decodeChars and then decodeString. accept hands the
 * command to a listener by casting the handler it is given.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

import java.math.BigInteger;

public final class BigIntegerCommand
extends CommandBase {
    private final byte[] bytes;
    /**
     * The table is filled during class initialisation. Entries 1 and 2 surround the sequence
     * number and the hex dump in getParametersString, and entry 0 is the command name.
     */
    private static final String[] strings = {BigIntegerCommand.decodeString(BigIntegerCommand.decodeChars("")), BigIntegerCommand.decodeString(BigIntegerCommand.decodeChars("")), BigIntegerCommand.decodeString(BigIntegerCommand.decodeChars(""))};

    public BigIntegerCommand(Session session, byte[] bytes) {
        super(session);
        Assert.notNull(bytes);
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return this.bytes;
    }

    /**
     * A new BigInteger is built on each call. The array is read as big-endian two's complement, so
     * a leading byte of 0xFF gives a negative value, and an empty array makes the BigInteger
     * constructor throw NumberFormatException.
     */
    public BigInteger getBigInteger() {
        return new BigInteger(this.bytes);
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        HexFormat hexFormat = new HexFormat();
        // A fresh HexFormat is made for every call, and the whole byte array is dumped after the
        // sequence number.
        return strings[1] + sequenceNumber + strings[2] + hexFormat.format(this.bytes);
    }

    /**
     * The cast throws ClassCastException if the handler is not a BigIntegerCommandListener.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((BigIntegerCommandListener)eventHandler).handle(this);
    }

    /**
     * Only a one-character input is changed, by XOR with a single fixed mask; empty or longer
     * input comes back unchanged.
     */
    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            int index = 0;
            chars[index] = (char)(chars[index] ^ 0x23);
        }
        return chars;
    }

    // Undoes the position-dependent XOR masking of the string table
    private static String decodeString(char[] chars) {
        int length;
        char[] source = chars;
        // chars and source are the same array, so each xorAt call rewrites source in place. The
        // loop reaches every index exactly once.
        for (int i = 0; (length = source.length) > i; ++i) {
            int index = i;
            chars = BigIntegerCommand.xorAt(length, chars, i, index, source[index]);
        }
        return new String(source).intern();
    }

    /**
     * The key parameter is overwritten before it is used. The mask depends only on position mod 5,
     * so positions 0 and 5 get the same mask.
     */
    private static char[] xorAt(int key, char[] chars, int position, int index, char value) {
        char[] result;
        char original = value;
        char[] target = result = chars;
        int slot = index;
        switch (position % 5) {
            case 0: {
                key = 27;
                break;
            }
            case 1: {
                key = 78;
                break;
            }
            case 2: {
                key = 62;
                break;
            }
            case 3: {
                key = 107;
                break;
            }
            default: {
                key = 35;
            }
        }
        target[slot] = (char)(original ^ key);
        return result;
    }
}
