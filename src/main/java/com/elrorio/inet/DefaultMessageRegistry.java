/*
 * Routes request messages with id 98 to RequestCodec objects. All codecs live in one map under two
 * kinds of key: the codec's request type and each of its request classes. read takes a channel, a
 * type block and a reply flag, then looks the codec up by the decoded type. write emits offset,
 * data block and last flag, then looks the codec up by getDataText. A type with no codec on read
 * becomes a ByteArrayArgCommand holding the rest of the stream; on write it throws IOException.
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

public final class DefaultMessageRegistry
    implements MessageCodecSpec
{
    /**
     * Raw map whose keys are either a request type or a Class, both pointing at the codec. A
     * second codec registered under the same key replaces the first.
     */
    private final Map handlersByKey;
    private static final String[] literals =
        {
            charsToString(stringToChars("")),
            charsToString(stringToChars(""))
        };

    public DefaultMessageRegistry()
    {
        this.handlersByKey = new HashMap();
    }

    public DefaultMessageRegistry(RequestCodec[] codecs)
    {
        this();
        // The array itself must not be null, and a null element fails when register calls its
        // methods.
        for(int j = 0; j < codecs.length; j++)
        {
            register(codecs[j]);
        }
    }

    public void register(RequestCodec codec)
    {
        handlersByKey.put(codec.getRequestType(), codec);
        Class[] classes = codec.getRequestClasses();
        for(int j = 0; j < classes.length; j++)
        {
            handlersByKey.put(classes[j], codec);
        }
    }

    public void unregister(RequestCodec codec)
    {
        // Keys are removed without checking which codec they map to now. Unregistering a codec can
        // therefore drop entries that a later codec took over.
        handlersByKey.remove(codec.getRequestType());
        Class[] classes = codec.getRequestClasses();
        for(int j = 0; j < classes.length; j++)
        {
            handlersByKey.remove(classes[j]);
        }
    }

    public int getMessageId()
    {
        return 98;
    }

    public Class[] getMessageClasses()
    {
        Collection tags = handlersByKey.keySet();
        List classes = new ArrayList();
        for(Iterator j = tags.iterator(); j.hasNext();)
        {
            Object tag = j.next();
            // The request-type keys share the map with the class keys, so only Class instances are
            // collected here.
            if(tag instanceof Class)
            {
                classes.add(tag);
            }
        }
        // The order follows HashMap iteration, not the order of registration.
        return (Class[])classes.toArray(new Class[classes.size()]);
    }

    public void write(CommandBase command,
                      OutputStream out)
            throws IOException
    {
         // A command that is not an AbstractByteArrayCommand fails this cast with
         // ClassCastException.
         AbstractByteArrayCommand _command = (AbstractByteArrayCommand)command;
         UInt32.writeUInt32(_command.getOffset(), out);
         BinaryData.writeBlock(_command.getData(), out);
         BooleanCodec.writeBit(_command.isLast(), out);
         // The lookup runs after the three header fields are already on the stream. When it fails,
         // those bytes have been written before the IOException is thrown.
         RequestCodec codec =
                 (RequestCodec)handlersByKey.get(_command.getDataText());
         if(null == codec)
         {
             throw new IOException(literals[1]);
         }
         codec.write(command, out);
    }

    public CommandBase read(Session session,
                            InputStream in)
            throws IOException
    {
        long channel = UInt32.readUInt32(in);
        byte[] type = BinaryData.readBlock(in);
        boolean wantReply = BooleanCodec.readBit(in);
        // The type bytes are decoded with the charset named by literals[0] before the lookup, so
        // the key is a String.
        RequestCodec codec =
                (RequestCodec)handlersByKey.get(StringTools.decode(type, literals[0]));
        if(null != codec)
        {
            return codec.read(session, channel, wantReply, in);
        }
        // Unknown request type: keep the remaining bytes as raw data
        byte[] data = new byte[in.available()];
        IOTools.read(data, in);
        return new ByteArrayArgCommand(session, channel, type, wantReply, data);
    }

    /**
     * A one-character string has its char XORed with 1. Other lengths are left alone.
     */
    private static char[] stringToChars(String str)
    {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 1;
        }
        return chars;
    }

    // XOR-decodes an embedded string literal
    private static String charsToString(char[] chars)
    {
        // The keys cycle as 62, 80, 8, 78 and 1 by j % 5; index 4 gets 1 and index 9 gets 1 again.
        for(int j = 0, len = chars.length; j < len; ++j)
        {
            char c = chars[j];
            switch(j % 5)
            {
                case 0:
                    c ^= 62;
                    break;
                case 1:
                    c ^= 80;
                    break;
                case 2:
                    c ^= 8;
                    break;
                case 3:
                    c ^= 78;
                    break;
                default:
                    c ^= 1;
                    break;
            }
            chars[j] = c;
        }
        return new String(chars).intern();
    }
}
