package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.pop.PopClient;
import com.elrorio.inet.pop.PopException;
import com.elrorio.inet.popssl.PopSslClient;

import java.io.PrintStream;
import java.util.Iterator;

class CheckEmailAction$POPMessages implements Iterator {

    private final PopClient store;
    private final int count;
    private int index;

    public CheckEmailAction$POPMessages(final String host, final int port, final String username, final String password, final String connectionType, final PrintStream debug) throws PopException {
        store = createImpl(host, port, username, password, connectionType);
        if (debug != null) {
            store.setDebug(true);
            store.setDebugStream(debug);
        }
        store.connect();
        count = store.getMessageCount();
        index = 0;
    }

    public void remove() {
        try {
            store.deleteMessage(index);
        } catch (PopException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean hasNext() {
        try {
            boolean next = count > 0 && index < count;
            if (!next)
                store.disconnect();
            return next;
        } catch (PopException e) {
            throw new RuntimeException(e);
        }
    }

    public Object next() {
        index++;
        try {
            return new CheckEmailAction$EmailEntry(store.getUid(index), store.getMessage(index));
        } catch (PopException e) {
            throw new RuntimeException(e);
        }
    }

    private PopClient createImpl(final String host, final int port, final String username, final String password, final String connectionType) {
        if (strings[0].equals(connectionType)) {
            final PopClient s = new PopClient(host, username, password);
            s.setPort(port);
            return s;
        } else {
            final PopSslClient s = new PopSslClient(host, username, password);
            s.setConnectionType(strings[1].equals(connectionType) ? 0 : 1);
            s.setPort(port);
            return s;
        }
    }

    // Decodes an obfuscated string constant.
    private static char[] stringToChars(final String original) {
        char[] chars = original.toCharArray();
        if (chars.length < 2)
            chars[0] = (char) (chars[0] ^ 0x01);
        return chars;
    }

    private static String charsToString(final char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            final char chr = chars[i];
            final char cipher;
            switch (i % 5) {
                case 0:
                    cipher = 21;
                    break;
                case 1:
                    cipher = 103;
                    break;
                case 2:
                    cipher = 118;
                    break;
                case 3:
                    cipher = 89;
                    break;
                default:
                    cipher = 1;
                    break;
            }
            chars[i] = (char) (chr ^ cipher);
        }
        return new String(chars).intern();
    }

    private static final String[] strings = new String[2];

    static {
        strings[0] = charsToString(stringToChars(""));
        strings[1] = charsToString(stringToChars(""));
    }
}
