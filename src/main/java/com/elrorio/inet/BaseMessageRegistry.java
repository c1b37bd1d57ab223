/*
 * Dispatches bodies of message id 50 to pluggable AuthRequestCodec handlers, held in one map keyed
 * by both each codec's name and each class it supports. write emits three length-prefixed byte
 * blocks and then lets the codec found under the command's third string append its part. read
 * reads the same three blocks, turns the third into text to look up a codec, and hands that codec
 * the first two blocks plus the stream. A body whose name has no codec is kept raw in a
 * HexHashedCommand instead of failing.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class BaseMessageRegistry implements MessageCodecSpec {

    /**
     * Holds String names and Class keys side by side in a plain HashMap with no synchronization.
     */
    private final Map registry = new HashMap();
    private final static String[] messages = new String[]{
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    public BaseMessageRegistry() {
    }

    public BaseMessageRegistry(AuthRequestCodec[] registrations) {
        this();
        for (int i = 0; i < registrations.length; i++) {
            register(registrations[i]);
        }
    }

    /**
     * For any key that is already present, the later registration replaces the earlier one.
     * unregister removes each key even if another codec has since taken it.
     */
    public void register(AuthRequestCodec registration) {
        registry.put(registration.getName(), registration);
        Class[] ts = registration.getSupportedTypes();
        for (int i = 0; i < ts.length; i++) {
            registry.put(ts[i], registration);
        }
    }

    public void unregister(AuthRequestCodec registration) {
        registry.remove(registration.getName());
        Class[] ts = registration.getSupportedTypes();
        for (int i = 0; i < ts.length; i++) {
            registry.remove(ts[i]);
        }
    }

    public int getMessageId() {
        return 50;
    }

    /**
     * Collects only the Class keys and skips the name strings; the order follows HashMap
     * iteration.
     */
    public Class[] getMessageClasses() {
        Collection keys = registry.keySet();
        List classes = new ArrayList();
        for (Iterator it = keys.iterator(); it.hasNext(); ) {
            Object obj = it.next();
            if (obj instanceof Class) {
                classes.add(obj);
            }
        }
        return (Class[]) classes.toArray(new Class[classes.size()]);
    }

    public void write(CommandBase command, OutputStream out) throws IOException {
        // Only TripleValueRequest commands are accepted; any other type fails here with
        // ClassCastException.
        TripleValueRequest virtualFilePointer = (TripleValueRequest) command;
        BinaryData.writeBlock(virtualFilePointer.getFirstBytes(), out);
        BinaryData.writeBlock(virtualFilePointer.getSecondBytes(), out);
        BinaryData.writeBlock(virtualFilePointer.getThirdBytes(), out);
        // The codec is looked up after the three blocks are already written, so a missing codec
        // throws IOException with part of the output already on the stream.
        AuthRequestCodec generator = (AuthRequestCodec) registry.get(virtualFilePointer.getThirdString());
        if (generator == null) {
            throw new IOException(messages[0]);
        }
        generator.write(command, out);
    }

    public CommandBase read(Session session, InputStream in) throws IOException {
        byte[] a = BinaryData.readBlock(in);
        byte[] b = BinaryData.readBlock(in);
        byte[] c = BinaryData.readBlock(in);
        // The lookup key is the text of the third block, which is the same position write takes
        // from getThirdString.
        AuthRequestCodec codec = (AuthRequestCodec) registry.get(StringTools.decode(c, messages[1]));
        if (codec != null) {
            return codec.read(session, a, b, in);
        }
        // For unknown names, the rest of the body is sized by in.available(). This relies on the
        // stream holding exactly this message's remaining bytes.
        byte[] data = new byte[in.available()];
        IOTools.read(data, in);
        return new HexHashedCommand(session, a, b, c, data);
    }

    /**
     * A one-character input gets an extra XOR with '='; decodeString then applies a five-char key
     * cycled by index modulo 5 and interns the result.
     */
    private static char[] decodeChars(String string) {
        char[] arr = string.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= '=';
        }
        return arr;
    }

    private static String decodeString(char[] arr) {
        int i = 0;
        for (int to = arr.length; i < to; i++) {
            arr[i] ^= i % 5 == 0 ? 'I' : i % 5 == 1 ? 'C' : i % 5 == 2 ? '\u007F' : i % 5 == 3 ? '\u001D' : '=';
        }
        return new String(arr).intern();
    }

}
