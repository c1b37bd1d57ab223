/*
 * Base class for packets identified by a numeric type id, which is written as a single unsigned
 * byte before any subclass fields. The two static factories build a packet of a given class by
 * reflection: each looks up a public static method by a fixed name on that class, with either an
 * InputStream or a DataInput parameter, and invokes it. Every failure, including one thrown inside
 * the factory, reaches the caller as a WrappedIOException.
 */
package com.elrorio.inet;

import com.elrorio.inet.transport.ByteSink;
import com.elrorio.inet.transport.DataInput;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class TypedPacket {

    public static TypedPacket fromStream(InputStream stream, Class type) throws WrappedIOException {
        try {
            // getMethod finds only public methods; a null receiver in invoke works only because
            // the method is static.
            Method factoryMethod = type.getMethod(factoryMethodName, streamParamTypes);
            return (TypedPacket) factoryMethod.invoke(null, stream);

        } catch (InvocationTargetException ite) {
            // An Exception thrown by the factory is wrapped directly; an Error is not, so the
            // InvocationTargetException itself is wrapped instead.
            Throwable t = ite.getTargetException();
            throw new WrappedIOException(t instanceof Exception ? (Exception) t : ite);
        } catch (Exception e) {
            throw new WrappedIOException(e);
        }
    }

    public static TypedPacket fromSource(DataInput source, Class type) throws WrappedIOException {
        try {
            Method factoryMethod = type.getMethod(factoryMethodName, DataInput.class);
            return (TypedPacket) factoryMethod.invoke(null, source);

        } catch (InvocationTargetException ite) {
            Throwable t = ite.getTargetException();
            throw new WrappedIOException(t instanceof Exception ? (Exception) t : ite);
        } catch (Exception e) {
            throw new WrappedIOException(e);
        }
    }

    private static final String factoryMethodName;

    private static final Class[] streamParamTypes = new Class[] {InputStream.class};

    /**
     * Must fit in one unsigned byte, since writeTo emits it that way.
     */
    protected final int typeId;

    protected long offset = 0;

    protected TypedPacket(int typeId) {
        this.typeId = typeId;
    }

    public int getTypeId() {
        return typeId;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    /**
     * Subclasses call this first and then append their own fields, so the type id always leads the
     * encoded packet.
     */
    public void writeTo(OutputStream out) throws IOException {
        Assert.notNull(out);
        UnsignedByte.writeUnsignedByte(typeId, out);
    }

    public void writeTo(ByteSink out) throws IOException {
        Assert.notNull(out);
        out.writeUnsignedByte(typeId);
    }

    private static char[] decodeChars(String msg) {
        char[] data = msg.toCharArray();
        if (data.length == 1)
            data[0] ^= 15;
        return data;
    }

    /**
     * XORs each character in place with one of five constants chosen by its index modulo 5, then
     * interns the result.
     */
    private static String decodeString(char[] data) {

        for (int i = 0, length = data.length; i < length; ++i) {
            char c = data[i];
            switch (i % 5)
                {

                case 0:
                    c ^= 57;
                    break;

                case 1:
                    c ^= 4;
                    break;

                case 2:
                    c ^= 119;
                    break;

                case 3:
                    c ^= 17;
                    break;

                default:
                    c ^= 15;
                    break;
                }
            data[i] = c;
        }

        return new String(data).intern();
    }

    static {
        String message = "";
        factoryMethodName = decodeString(decodeChars(message));
    }
}
