package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.imap.ImapClient;
import com.elrorio.inet.imap.ImapException;
import com.elrorio.inet.imapssl.ImapSslClient;

import java.io.PrintStream;
import java.util.Iterator;

class CheckEmailAction$IMAPMessages implements Iterator {

    private final ImapClient store;
    private final int[] ids;
    private int index;

    public CheckEmailAction$IMAPMessages(final String host, final int port, final String username, final String password, final String connectionType, final PrintStream debugOut) throws ImapException {
        store = getStore(host, port, username, password, connectionType);
        if (debugOut != null) {
            store.setDebug(true);
            store.setDebugStream(debugOut);
        }
        store.connect();
        ids = getMessageIDs();
        index = -1;
    }

    public void remove() {
        try {
            store.deleteMessage(index);
        } catch (ImapException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean hasNext() {
        try {
            boolean next = ids.length > 0 && index < ids.length - 1;
            if (!next)
                store.disconnect();
            return next;
        } catch (ImapException e) {
            throw new RuntimeException(e);
        }
    }

    public Object next() {
        index++;
        try {
            final int id = ids[index];
            return new CheckEmailAction$EmailEntry(Integer.toString(store.getUid(id)), store.getMessage(id));
        } catch (ImapException e) {
            throw new RuntimeException(e);
        }
    }

    private ImapClient getStore(final String host, final int port, final String username, final String password, final String connectionType) {
        if (strings[1].equals(connectionType)) {
            final ImapClient s = new ImapClient(host, username, password);
            s.setPort(port);
            return s;
        }
        final ImapSslClient s = new ImapSslClient(host, username, password);
        s.setConnectionType(strings[0].equals(connectionType) ? 0 : 1);
        s.setPort(port);
        return s;
    }

    private int[] getMessageIDs() throws ImapException {
        final int[] ids = store.getMessageIds();
        return ids != null ? ids : new int[0];
    }

    // Decodes an obfuscated string constant.
    private static char[] stringToChars(final String original) {
        char[] chars = original.toCharArray();
        if (chars.length < 2)
            chars[0] = (char) (chars[0] ^ 0x49);
        return chars;
    }

    private static String charsToString(final char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            final char chr = chars[i];
            final char cipher;
            switch (i % 5) {
                case 0:
                    cipher = 114;
                    break;
                case 1:
                    cipher = 78;
                    break;
                case 2:
                    cipher = 7;
                    break;
                case 3:
                    cipher = 103;
                    break;
                default:
                    cipher = 73;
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
