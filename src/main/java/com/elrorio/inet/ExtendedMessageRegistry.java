/*
 * Routes bodies of message id 90 to ChannelPacketCodec handlers, registered in one map under both
 * their name and each class they support. write emits a byte block and three 32-bit values taken
 * from a ChannelRequestPacket, then lets the codec registered under the block's text write the
 * rest. read takes the same four fields, finds the codec by the decoded block and passes it the
 * three numbers plus the stream. When no codec matches, the remaining bytes are wrapped in a
 * TokenDataEvent instead.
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

public final class ExtendedMessageRegistry implements MessageCodecSpec {

    /**
     * Names and Class keys share this unsynchronized HashMap; registering a second codec under a
     * key that is already present replaces the first.
     */
    private final Map registry = new HashMap();
    private final static String[] messages = new String[]{
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    public ExtendedMessageRegistry() {
    }

    public ExtendedMessageRegistry(ChannelPacketCodec[] registrations) {
        this();
        for (int i = 0; i < registrations.length; i++) {
            register(registrations[i]);
        }
    }

    public void register(ChannelPacketCodec registration) {
        registry.put(registration.getName(), registration);
        Class[] ts = registration.getSupportedTypes();
        for (int i = 0; i < ts.length; i++) {
            registry.put(ts[i], registration);
        }
    }

    /**
     * Removes each key even if a later registration has since taken it over.
     */
    public void unregister(ChannelPacketCodec registration) {
        registry.remove(registration.getName());
        Class[] ts = registration.getSupportedTypes();
        for (int i = 0; i < ts.length; i++) {
            registry.remove(ts[i]);
        }
    }

    public int getMessageId() {
        return 90;
    }

    /**
     * Returns only the Class keys, in HashMap iteration order.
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
        // Only ChannelRequestPacket commands are accepted; any other type fails here with
        // ClassCastException.
        ChannelRequestPacket packet = (ChannelRequestPacket) command;
        BinaryData.writeBlock(packet.getData(),  out);
        UInt32.writeUInt32(packet.getId(),   out);
        UInt32.writeUInt32(packet.getOffset(), out);
        UInt32.writeUInt32(packet.getLength(), out);
        // The lookup happens after the four header fields are written, so a missing codec throws
        // IOException with the header already on the stream.
        ChannelPacketCodec generator = (ChannelPacketCodec) registry.get(packet.getDataString());
        if (generator == null) {
            throw new IOException(messages[1]);
        }
        generator.write(command, out);
    }

    public CommandBase read(Session session, InputStream in) throws IOException {
        byte[] a = BinaryData.readBlock(in);
        long b = UInt32.readUInt32(in);
        long c = UInt32.readUInt32(in);
        long d = UInt32.readUInt32(in);
        // The key is the text of the first block, which is the same value write takes via
        // getDataString.
        ChannelPacketCodec codec = (ChannelPacketCodec) registry.get(StringTools.decode(a, messages[0]));
        if (codec != null) {
            return codec.read(session, b, c, d, in);
        }
        // For an unmatched name, the payload is sized by in.available(), so the stream must hold
        // exactly the rest of this message.
        byte[] data = new byte[in.available()];
        IOTools.read(data, in);
        return new TokenDataEvent(session, a, b, c, d, data);
    }

    /**
     * A one-character input gets an extra XOR with the 0x1F char; decodeString then applies a
     * five-char key cycled by index modulo 5.
     */
    private static char[] decodeChars(String string) {
        char[] arr = string.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= '\u001f';
        }
        return arr;
    }

    private static String decodeString(char[] arr) {
        int i = 0;
        for (int to = arr.length; i < to; i++) {
            arr[i] ^= i % 5 == 0 ? 'c' : i % 5 == 1 ? 'x' : i % 5 == 2 ? '5' : i % 5 == 3 ? '6' : '\u001f';
        }
        return new String(arr).intern();
    }

}
