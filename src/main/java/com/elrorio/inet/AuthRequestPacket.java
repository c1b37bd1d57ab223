package com.elrorio.inet;

import com.elrorio.util.IOTools;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <b>AuthRequestPacket class.</b>
 * 
 */

public final class AuthRequestPacket extends TypedPacket {
    public static final int TYPE_ID = 50;

    /**
     * Reads a packet from the specified stream.
     * @param src Source stream.
     * @return The packet read.
     * @throws IOException If the packet could not be read.
     */
    public static AuthRequestPacket readFrom(InputStream src) throws IOException {
        Assert.notNull(src);
        String user = new String(BinaryData.readBlockStrict(src), strings[1]);
        String pref = new String(BinaryData.readBlockStrict(src), strings[0]);
        String name = new String(BinaryData.readBlockStrict(src), strings[0]);
        byte[] specificData = new byte[src.available()];
        IOTools.read(specificData, src);

        return new AuthRequestPacket(user, pref, name, specificData);
    }

    private final String user;
    private final String service;
    private final String method;

    private final byte[] specificData;

    /**
     * Constructs a new <code>AuthRequestPacket</code>.
     * @param user User name.
     * @param service Name of service.
     * @param method Method name.
     * @param specificData Array of specific data.
     */
    public AuthRequestPacket(String user, String service, String method, byte[] specificData) {
        super(TYPE_ID);
        Assert.notNull(user);
        this.user = user;
        Assert.notNull(service);
        this.service = service;
        Assert.notNull(method);
        this.method = method;
        Assert.notNull(specificData);
        this.specificData = specificData;
    }

    /**
     * Returns the user name.
     * @return The user name.
     */
    public String getUser() {
        return user;
    }

    /**
     * Returns the service name.
     * @return The service name.
     */
    public String getService() {
        return service;
    }

    /**
     * Returns the method name.
     * @return The method name.
     */
    public String getMethod() {
        return method;
    }

    /**
     * Returns the array of specific data.
     * @return The array of specific data.
     */
    public byte[] getSpecificData() {
        return specificData;
    }

    /**
     * Writes this packet to the specified stream.
     * @param dest Destination stream.
     * @throws IOException If the packet could not be written.
     */
    @Override
    public void writeTo(OutputStream dest) throws IOException {
        super.writeTo(dest);
        BinaryData.writeBlockChecked(user.getBytes(strings[1]), dest);
        BinaryData.writeBlockChecked(service.getBytes(strings[0]), dest);
        BinaryData.writeBlockChecked(method.getBytes(strings[0]), dest);
        dest.write(specificData);
    }

    /**
     * Human-readable representation of this packet.
     * @return A human-readable representation of this packet.
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(strings[3]);
        buf.append(strings[2]).append(user);
        buf.append(strings[4]).append(service);
        buf.append(strings[5]).append(method);
        return buf.toString();
    }

    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x6E;
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 0x26;
                    break;
                case 1:
                    key = 0x55;
                    break;
                case 2:
                    key = 0x79;
                    break;
                case 3:
                    key = 0x51;
                    break;
                default:
                    key = 0x6E;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
