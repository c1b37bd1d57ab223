/*
 * Base for session message handlers. It installs message codecs as session options so each can be
 * looked up either by its numeric id or by any message class it handles, and it reads a FileSystem
 * root and an Account back out of session options stored under two fixed keys.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileSystem;

public abstract class AbstractSessionHandler2 implements MessageHandler3 {

    private static final String[] strings = {decodeString(xorChars("")), decodeString(xorChars(""))};

    protected void registerSerializers(Session session, MessageCodec2[] serializers) {
        for (int i = 0; i < serializers.length; i++) {
            MessageCodec2 codec2 = serializers[i];
            registerSerializer(session, codec2);
        }
    }

    // Registers the codec both under its numeric id and under each message class it handles.
    protected void registerSerializer(Session session, MessageCodec2 codec2) {
        // The id is boxed into an Integer so it serves as an option key, separate from the Class
        // keys set in the loop below.
        session.setOption(new Integer(codec2.getId()), codec2);
        Class[] classes = codec2.getMessageClasses();
        for (int i = 0; i < classes.length; i++) {
            session.setOption(classes[i], codec2);
        }
    }

    protected FileSystem getRoot(Session session) {
        // If something other than a FileSystem was stored under this key, the cast throws
        // ClassCastException.
        return (FileSystem) session.getOption(strings[1]);
    }

    protected Account getAccount(Session session) {
        return (Account) session.getOption(strings[0]);
    }

    private static char[] xorChars(String source) {
        char[] dest = source.toCharArray();
        // Only single-character inputs are altered here. Longer inputs reach decodeString
        // unchanged.
        if (dest.length == 1) {
            dest[0] = (char) (dest[0] ^ 0x21);
        }
        return dest;
    }

    // XORs each character with a five-character rotating key.
    private static String decodeString(char[] chars) {
        int i = 0;
        int length = chars.length;
        while (length > i) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? '4' : i % 5 == 1 ? 't' : i % 5 == 2 ? 'F' : i % 5 == 3 ? 'H' : '!'));
            i++;
        }
        return new String(chars).intern();
    }

}
