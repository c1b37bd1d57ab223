/*
 * Wraps a byte array so java.beans XML encoding can persist it as Base64 text: toString formats
 * the bytes as Base64 and the String constructor parses them back. The nested Delegate tells an
 * Encoder to recreate an instance through an expression on the class, with that Base64 text as the
 * only argument. XMLSerializer registers this delegate for ByteArrayShell.
 */
package com.elrorio.util.serialization.xml;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.event.Event;
import java.beans.DefaultPersistenceDelegate;
import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

public class ByteArrayShell {

    /**
     * The field is held by reference, not copied; toByteArray returns this same array, so changes
     * made by callers show through.
     */
    private byte[] data;

    // shared state read by the control-flow checks
    public static int flowState;

    public ByteArrayShell(byte[] b) {
        Assert.notNull(b);
        this.data = b;
    }

    public ByteArrayShell(String str) {
        this(Base64Format.parseData(str));
    }

    public ByteArrayShell() {
        // The no-arg constructor holds an empty array, so toString formats zero bytes.
        this(new byte[0]);
    }

    public byte[] toByteArray() {
        return data;
    }

    @Override
    public String toString() {
        return Base64Format.formatData(data);
    }

    /**
     * Registered through DelegateEntry: getSupportedClass gives the key class and getDelegate
     * returns this delegate itself.
     */
    public static class Delegate extends DefaultPersistenceDelegate implements DelegateEntry {

        private static final String expressionMethod = decryptString(stringToChars(""));

        public Class getSupportedClass() {
            return ByteArrayShell.class;
        }

        public PersistenceDelegate getDelegate() {
            return this;
        }

        @Override
        protected Expression instantiate(Object oldInstance, Encoder out) {
            int state = ByteArrayShell.flowState;
            // The instance is rebuilt by calling the method named by expressionMethod on the
            // class, passing the Base64 string from toString. The decoding side therefore needs a
            // matching method on ByteArrayShell that accepts one String.
            Expression expression = new Expression(oldInstance, oldInstance.getClass(), expressionMethod, new Object[]{oldInstance.toString()});
            if (state != 0) {
                Event.flowState++;
            }
            return expression;
        }

        private static char[] stringToChars(String input) {
            char[] chars = input.toCharArray();
            if (chars.length == 1) {
                chars[0] = (char) (chars[0] ^ 'h');
            }

            return chars;
        }

        // XORs each char with a key that repeats every five positions
        private static String decryptString(char[] input) {
            for (int i = 0, n = input.length; i < n; i++) {
                input[i] = (char) (input[i] ^ ((i % 5 == 0) ? 98 : ((i % 5 == 1) ? 45 : ((i % 5 == 2) ? 72 : ((i % 5 == 3) ? 63 : 'h')))));
            }
            return new String(input).intern();
        }

    }
}
