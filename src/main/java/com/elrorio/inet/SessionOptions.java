/*
 * Static accessors for per-session values stored as Session options under fixed keys: three byte
 * arrays and two counters. The getters cast whatever is stored under their key. The sequence
 * methods create a Sequence bounded by 0 and Integer.MAX_VALUE on first use and store it on the
 * session, so later calls keep advancing that same counter.
 */
package com.elrorio.inet;

import com.elrorio.util.Sequence;

public class SessionOptions extends ConnectionLog {

    private static final String firstBytesKey;
    private static final String secondBytesKey;
    private static final String thirdBytesKey;
    private static final String firstSequenceKey;
    /**
     * This key is set in its declaration, and the other four in the static block below. Both run
     * in textual order during class initialization, so this one is assigned first.
     */
    private static final String secondSequenceKey = decodeStrings(toKeyChars(""));

    static {
        thirdBytesKey = decodeStrings(toKeyChars(""));
        firstBytesKey = decodeStrings(toKeyChars(""));
        firstSequenceKey = decodeStrings(toKeyChars(""));
        secondBytesKey = decodeStrings(toKeyChars(""));
    }

    public static byte[] getFirstBytes(Session session) {
        // A ClassCastException follows if some other kind of value is stored under this key.
        return (byte[])session.getOption(firstBytesKey);
    }

    public static void setFirstBytes(Session session, byte[] bytes) {
        session.setOption(firstBytesKey, bytes);
    }

    public static byte[] getSecondBytes(Session session) {
        return (byte[])session.getOption(secondBytesKey);
    }

    public static void setSecondBytes(Session session, byte[] bytes) {
        session.setOption(secondBytesKey, bytes);
    }

    public static byte[] getThirdBytes(Session session) {
        return (byte[])session.getOption(thirdBytesKey);
    }

    public static void setThirdBytes(Session session, byte[] bytes) {
        session.setOption(thirdBytesKey, bytes);
    }

    /**
     * The Sequence is created lazily; nextValue is called on it both on first use and afterwards.
     */
    public static long nextFirstSequence(Session session) {
        Sequence sequence = (Sequence)session.getOption(firstSequenceKey);
        if (sequence == null) {
            sequence = new Sequence(0L, Integer.MAX_VALUE);
            session.setOption(firstSequenceKey, sequence);
        }
        return sequence.nextValue();
    }

    /**
     * Works like nextFirstSequence but under its own key, so the two counters advance
     * independently.
     */
    public static long nextSecondSequence(Session session) {
        Sequence sequence = (Sequence)session.getOption(secondSequenceKey);
        if (sequence == null) {
            sequence = new Sequence(0L, Integer.MAX_VALUE);
            session.setOption(secondSequenceKey, sequence);
        }
        return sequence.nextValue();
    }

    /**
     * Protected: the class is used through its static methods.
     */
    protected SessionOptions()
    {
    }


    /**
     * Only a one-character string is changed, by XOR with 81, before decodeStrings runs.
     */
    private static char[] toKeyChars(String val) {
        char chars[] = val.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 81);
        }
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String decodeStrings(char val[]) {
        int key[] = {83, 51, 126, 30, 81};
        for (int i = 0, length = val.length; i < length; i++)
            val[i] = (char) (val[i] ^ key[i % key.length]);
        return new String(val).intern();
    }

}
