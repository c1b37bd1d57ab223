/*
 * Routes payloads to PacketCodecs. For each codec, the handlers map holds its name and each of its
 * message classes. read turns the header block to text and uses it as the name key, falling back
 * to HexDataEvent2 when no codec matches. write puts a data block and an enabled bit first, then
 * delegates to the codec found under the holder's decoded data.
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

public final class MessageRegistry implements MessageCodecSpec {

    /**
     * This raw map mixes String name keys and Class keys. A later register with the same name or
     * class replaces the earlier codec.
     */
    private final Map handlers = new HashMap();
    private static final String[] encodedNames = {
            decodeStrings(toKeyChars("")),
            decodeStrings(toKeyChars("")),
    };

    public MessageRegistry() {
    }

    /**
     * Codecs are registered in array order, so with duplicates the last one wins.
     */
    public MessageRegistry(PacketCodec[] codecs) {
        this();
        for (int i = 0; i < codecs.length; i++) register(codecs[i]);
    }

    public void register(PacketCodec codec) {
        handlers.put(codec.getName(), codec);

        Class msgClasses[] = codec.getMessageClasses();
        for (int i = 0; i < msgClasses.length; i++) {
            handlers.put(msgClasses[i], codec);
        }
    }

    /**
     * Removal works by key only, so a name or class that a later codec has taken over is removed
     * as well.
     */
    public void unregister(PacketCodec codec) {
        handlers.remove(codec.getName());

        Class msgClasses[] = codec.getMessageClasses();
        for (int i = 0; i < msgClasses.length; i++) {
            handlers.remove(msgClasses[i]);
        }
    }

    // MessageCodecSpec implementation

    public int getMessageId() {
        return 0x50;
    }

    /**
     * The String name keys are filtered out and only Class keys are returned, in HashMap iteration
     * order, which is unspecified.
     */
    public Class[] getMessageClasses() {
        Collection classes = handlers.keySet();
        List valid = new ArrayList();
        for (Iterator i = classes.iterator(); i.hasNext();) {
            Object o = (Object) i.next();
            boolean isClass = (o instanceof Class);
            if (isClass) valid.add(o);
        }
        return (Class[])valid.toArray(new Class[valid.size()]);
    }

    /**
     * Field order on the wire is data block, enabled bit, then codec-specific content; read
     * expects exactly this order.
     */
    public void write(CommandBase command, OutputStream out) throws IOException {
        AbstractDataRequest holder = (AbstractDataRequest)command;
        BinaryData.writeBlock(holder.getData(), out);
        BooleanCodec.writeBit(holder.isEnabled(), out);

        Object decoded = holder.getDecodedData();
        // With no matching codec, the IOException is thrown after the first two fields have
        // already been written to out.
        PacketCodec codec = (PacketCodec)handlers.get(decoded);
        if (codec == null) {
            throw new IOException(encodedNames[1]);
        }
        codec.writeMessage(command, out);
    }

    public CommandBase read(Session source, InputStream in) throws IOException {
        byte[] data = BinaryData.readBlock(in);
        boolean enabled = BooleanCodec.readBit(in);

        // The block is turned into text through StringTools with encodedNames[0], and that text is
        // the codec name key.
        String text = StringTools.decode(data, encodedNames[0]);
        PacketCodec codec = (PacketCodec)handlers.get(text);

        if (codec != null) {
            // The codec also receives the raw block and the bit, and reads its own fields from in.
            return codec.readMessage(source, data, enabled, in);
        } else {
            // no codec registered for this name: keep the remaining bytes as they are
            byte[] bytes = new byte[in.available()];
            IOTools.read(bytes, in);
            return new HexDataEvent2(source, data, enabled, bytes);
        }
    }

    /**
     * Only a one-character string is changed, by XOR with 88, before decodeStrings runs.
     */
    private static char[] toKeyChars(String val) {
        char chars[] = val.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 88);
        }
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String decodeStrings(char val[]) {
        int key[] = {121, 117, 124, 50, 88};
        for (int i = 0, length = val.length; i < length; i++)
            val[i] = (char) (val[i] ^ key[i % key.length]);
        return new String(val).intern();
    }

}
