package com.elrorio.inet.protocol;

import com.elrorio.inet.BaseMessageCodec;
import com.elrorio.inet.FileJob;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.util.HashMap;
import java.util.Map;

/**
 * The messages of the file copy protocol that a transfer speaks: each message is its codec's id byte
 * and what the codec writes after it; a message is written by the codec of its class.
 */
public class Protocol
{
    private final Map codecsById = new HashMap();
    private final Map codecsByClass = new HashMap();

    public synchronized void register(BaseMessageCodec codec)
    {
        Assert.notNull(codec);
        // Registering an id or class that is already present replaces that entry.
        codecsById.put(Byte.valueOf(codec.getId()), codec);
        codecsByClass.put(codec.getMessageClass(), codec);
    }

    /**
     * Writes a message with the codec of its class.
     */
    public void write(FileJob message, OutputStream out) throws IOException
    {
        BaseMessageCodec codec;
        // Only the lookup holds the lock. The codec writes outside it, so other threads can
        // register or look up during a write.
        synchronized (this)
        {
            codec = (BaseMessageCodec) codecsByClass.get(message.getClass());
        }
        if (codec == null)
        {
            throw new ProtocolException(message.getClass().getName());
        }
        codec.write(message, out);
    }

    /**
     * Reads the next message: its id byte, then the rest with that id's codec.
     *
     * @return the message, or null at the end of the stream
     */
    public FileJob read(InputStream in) throws IOException
    {
        int id = in.read();
        // End of stream before an id byte is a clean end and returns null.
        if (id == -1)
        {
            return null;
        }
        BaseMessageCodec codec;
        synchronized (this)
        {
            // Casts back to byte, so ids 128 to 255 match the signed keys: a read of 200 looks up
            // -56.
            codec = (BaseMessageCodec) codecsById.get(Byte.valueOf((byte) id));
        }
        if (codec == null)
        {
            throw new ProtocolException(Integer.toString(id));
        }
        return codec.read(in);
    }
}
