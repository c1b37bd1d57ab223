/*
 * Message of type 6 that carries one string. It can be read from an InputStream or a DataInput and
 * written to an OutputStream or a ByteSink. Both readers turn an IOException into a message whose
 * string is empty instead of throwing, so a failed read gives the same result as an empty value.
 */
package com.elrorio.inet;

import com.elrorio.inet.transport.ByteSink;
import com.elrorio.inet.transport.DataInput;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ResponseCommand extends TypedPacket
{
    public static final int MESSAGE_TYPE = 6;

    private final String serviceName;

    public static ResponseCommand readFrom(InputStream in)
    {
        Assert.notNull(in);
        try
        {
            // The block is decoded with LABELS[0] as the charset name, the same one
            // writeTo(OutputStream) uses to encode.
            String response = new String(BinaryData.readBlockStrict(in), LABELS[0]);
            return new ResponseCommand(response);
        }
        catch(IOException ex)
        {
            // Bytes consumed before the failure are not restored, so the stream stays wherever the
            // read stopped.
            return new ResponseCommand("");
        }

    }

    /**
     * The return type is declared as the base type, although both branches build a
     * ResponseCommand.
     */
    public static TypedPacket readFrom(DataInput in)
    {
        Assert.notNull(in);
        try
        {
            // DataInput does its own string decoding here, in contrast to the explicit charset
            // used by the InputStream reader.
            String response = in.readString();
            return new ResponseCommand(response);
        }
        catch(IOException ex)
        {
            return new ResponseCommand("");
        }
    }

    private static final String[] LABELS =
    {
        decodeString(decodeChars("")), decodeString(decodeChars(""))
    };

    public ResponseCommand(String serviceName)
    {
        super(MESSAGE_TYPE);
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    public String getServiceName()
    {
        return serviceName;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException
    {
        // The type is written first and then the string as one block, in the order readFrom
        // expects after the type.
        super.writeTo(out);
        BinaryData.writeBlockChecked(serviceName.getBytes(LABELS[0]), out);
    }

    @Override
    public void writeTo(ByteSink out) throws IOException
    {
        // The ByteSink writer leaves string encoding to writeString, matching DataInput.readString
        // in the other reader.
        super.writeTo(out);
        out.writeString(serviceName);
    }

    @Override
    public String toString()
    {
        return LABELS[1] + serviceName;
    }

    private static char[] decodeChars(String s)
    {
        char[] chars = s.toCharArray();

        if(chars.length == 1)
        {
            // Only a one-character input gets this extra XOR before decodeString runs.
            chars[0] ^= 0x72;
        }

        return chars;
    }

    private static String decodeString(char[] chars)
    {
        for(int i = 0, len = chars.length; i < len; i++)
        {
            // Each char is XORed with the key for its index modulo 5.
            chars[i] = (char)(chars[i] ^ escapeCode(i));
        }

        return new String(chars).intern();
    }

    private static int escapeCode(int index)
    {
        switch(index % 5)
        {
            // The default branch cannot be reached for non-negative indexes; it shares the key of
            // case 0.
            default:
            case 0:
                return 32;
            case 1:
                return 125;
            case 2:
                return 31;
            case 3:
                return 95;
            case 4:
                return 114;
        }
    }
}
