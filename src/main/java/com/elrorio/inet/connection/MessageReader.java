package com.elrorio.inet.connection;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads packets (length, type byte, body) and makes each into the message class registered for
 * its type, through that class's static {@code readFrom(InputStream)}.
 */
public class MessageReader {

    /**
     * 256 MiB cap, checked before the buffer is allocated so that a bad length cannot demand that
     * much memory.
     */
    private static final int MAX_PACKET = 256 * 1024 * 1024;

    private final DataInputStream in;
    private final Map<Integer, Method> readers = new HashMap<Integer, Method>();

    public MessageReader(InputStream in) {
        this.in = new DataInputStream(in);
    }

    /**
     * A later registration for the same type replaces the earlier one. read() invokes readFrom
     * with no instance, so it must be static.
     */
    public synchronized void register(int type, Class implementor) {
        try {
            readers.put(Integer.valueOf(type), implementor.getMethod("readFrom", InputStream.class));
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(implementor.getName() + " has no readFrom(InputStream)", e);
        }
    }

    public synchronized void unregister(int type) {
        readers.remove(Integer.valueOf(type));
    }

    public synchronized boolean isRegistered(int type) {
        return readers.containsKey(Integer.valueOf(type));
    }

    /**
     * @return the next message
     * @throws IOException at the end of the stream, for a packet of an unregistered type or one
     * that its class cannot read
     */
    public Message read() throws IOException {
        // Four-byte big-endian length of the type byte plus the body. A length of 0 is refused,
        // since it would leave no type byte.
        int length = in.readInt();
        if (length <= 0 || length > MAX_PACKET) {
            throw new IOException("bad packet length " + length);
        }
        byte[] packet = new byte[length];
        in.readFully(packet);
        int type = packet[0] & 0xFF;
        Method reader;
        // Only the lookup is locked, so register can run while read is blocked on the stream.
        synchronized (this) {
            reader = readers.get(Integer.valueOf(type));
        }
        if (reader == null) {
            throw new IOException("unknown packet type " + type);
        }
        try {
            // The body stream starts after the type byte and holds length - 1 bytes.
            return (Message) reader.invoke(null, new ByteArrayInputStream(packet, 1, length - 1));
        } catch (InvocationTargetException e) {
            // Unwraps the reader's own exception. An IOException keeps its type, and any other
            // cause is wrapped.
            Throwable cause = e.getTargetException();
            if (cause instanceof IOException) {
                throw (IOException) cause;
            }
            throw new IOException(cause.getMessage(), cause);
        } catch (IllegalAccessException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public void close() {
        // A failure to close is ignored, since nothing more is read afterwards.
        try {
            in.close();
        } catch (IOException e) {
            // nothing left to read
        }
    }
}
