/*
 * Request to read from a file handle at a 64-bit offset, with a second block that the constructor
 * stores as `requestSize`. `readFrom` takes the request id, handle, offset and block in that order
 * and sets the id on the message. `writeTo` writes the handle, offset and block after the
 * superclass part. Handling goes through `MessageVisitor4.visit`, whose result becomes the reply.
 * `toString` prints the handle bytes, all of them or only the first, depending on
 * `SessionInfo.trace`.
 */
package com.elrorio.inet;

import com.elrorio.inet.connection.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ReadRequest extends Message implements MessageVisitable {
    // fields ------------------------------------------------
    public static final int MESSAGE_TYPE = 6;

    private final byte[] fileHandle;
    private final long fileOffset;
    private final byte[] fileData;

    // encoded constants
    private static final String[] encodedStrings = new String[]
            {

                    //0
                    decodeString(prepareKey("")),
                    //1
                    decodeString(prepareKey("")),
                    //2
                    decodeString(prepareKey(""))};


    // initialization ----------------------------------------
    public static Message readFrom(InputStream in) throws IOException {
        // The request id is read first and set on the message after it is built, since the
        // constructor has no parameter for it.
        long requestId =
                UInt32.readUInt32Safe(in);
        byte[] handle =
                BinaryData.readBlockStrict(in);
        long offset =
                UInt64.readUInt64(in);
        byte[] length =
                BinaryData.readBlockStrict(in);

        Message message =
                new ReadRequest(handle, offset, length);
        message.setRequestId(requestId);

        return message;
    }

    public ReadRequest(byte[] handle, long offset, byte[] requestSize) {
        super(MESSAGE_TYPE);

        // Both arrays must be non-null; `toString` and `writeTo` use them without any null check.
        Assert.notNull(handle);
        Assert.notNull(requestSize);

        fileHandle = handle;
        fileOffset = offset;
        // The second block is stored and written back as an opaque byte array, not as a number.
        fileData = requestSize;
    }


    // operations --------------------------------------------
    public byte[] getHandle() {
        return fileHandle;
    }

    public long getOffset() {
        return fileOffset;
    }

    public byte[] getData() {
        return fileData;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        BinaryData.writeBlockChecked(fileHandle, out);
        UInt64.writeUInt64(fileOffset, out);
        BinaryData.writeBlockChecked(fileData, out);
    }

    public Message accept(MessageVisitor4 visitor) throws IOException {
        Assert.notNull(visitor);

        // Returns the visitor's result, so the visitor decides the reply message.
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        boolean trace =
                SessionInfo.trace;

        StringBuffer s =
                new StringBuffer();
        // Label 2 is written before label 0, ahead of the handle bytes.
        s.append(encodedStrings[2]);
        s.append(encodedStrings[0]);

        for (int i = 0; i < fileHandle.length; i++) {
            // Each byte is appended as a signed decimal, so 0xFF shows as -1.
            s.append(fileHandle[i]);

            if (i < fileHandle.length - 1)
                s.append(' ');

            // When tracing, the loop stops after the first byte: handle {1,2,3} prints "1 " with a
            // trailing space, while trace off prints "1 2 3". An empty handle prints nothing here.
            if (trace)
                break;
        }

        s.append(encodedStrings[1]).append(fileOffset);

        return s.toString();
    }

    // helpers -----------------------------------------------
    private static char[] prepareKey(String candidate)
    {
        char[] key = candidate.toCharArray();
        // Changes one-character input only, before `decodeString` runs.
        if(key.length == 1)
            key[0] = (char)((int)key[0] ^ 11);
        return key;
    }

    private static String decodeString(char[] chars)
    {
        // Each char is XORed in place with a key chosen by index modulo 5; the interned string is
        // returned.
        for(int i = 0, length = chars.length; i < length; i++)
        {
            int intKey;
            switch(i % 5)
            {
            case 0:
                intKey = 70;
                break;

            case 1:
                intKey = 49;
                break;

            case 2:
                intKey = 114;
                break;

            case 3:
                intKey = 84;
                break;

            default:
                intKey = 11;
                break;
            }
            char key = (char)intKey;
            chars[i] = (char)(chars[i] ^ key);
        }
        String result = new String(chars);
        return result.intern();
    }

}
