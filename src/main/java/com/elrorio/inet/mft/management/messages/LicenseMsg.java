/*
 * Carries a License together with its permitted descriptor classes, two permission flags and an
 * array of NetworkInterfaceInfo as a manager message that accept passes to a LicenseMsg.Handler.
 * The nested Assembler writes the license fields as tagged strings and a date block, then the
 * descriptor class names, the two flags as bits and the interface array through
 * XmlObjectAssembler. restore reads them back in exactly that order. A null host and a null
 * expiration date are both written as empty values and restored as null, so the restore steps
 * depend on the store steps.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryData;
import com.elrorio.inet.BooleanCodec;
import com.elrorio.inet.UInt32;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.BigEndianBits;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class LicenseMsg extends ManagerMsg {
    private final License license;
    private final Class[] allowedDescriptors;
    private final boolean clientKeysAllowed;
    private final boolean accountQuotaAllowed;
    private final NetworkInterfaceInfo[] interfaces;

    public LicenseMsg(
            Session session,
            long id,
            License license,
            Class[] allowedDescriptors,
            boolean clientKeysAllowed,
            boolean accountQuotaAllowed,
            NetworkInterfaceInfo[] interfaces) {
        super(session, id);

        // The license, descriptor array and interface array are passed to Assert.notNull; the two
        // flags are primitives.
        Assert.notNull(license);
        this.license = license;

        Assert.notNull(allowedDescriptors);
        this.allowedDescriptors = allowedDescriptors;

        this.clientKeysAllowed = clientKeysAllowed;
        this.accountQuotaAllowed = accountQuotaAllowed;

        Assert.notNull(interfaces);
        this.interfaces = interfaces;
    }

    public License getLicense() {
        return license;
    }

    public Class[] getAllowedDescriptors() {
        return allowedDescriptors;
    }

    public boolean isClientKeysAllowed() {
        return clientKeysAllowed;
    }

    public boolean isAccountQuotaAllowed() {
        return accountQuotaAllowed;
    }

    public NetworkInterfaceInfo[] getInterfaces() {
        return interfaces;
    }

    @Override
    public String getName() {
        return labels[0];
    }

    @Override
    public String getParametersString() {
        // The parameter text is label 1 followed by the id.
        return new StringBuilder()
                .append(labels[1]).append(id)
                .toString();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((LicenseMsg.Handler)handler).handle(this);
    }

    private static final String[] labels = {
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer(""))
    };

    /**
     * A one-character argument has its character XORed with 31; other lengths pass unchanged.
     */
    private static char[] toCharBuffer(String arg) {
        char[] buffer = arg.toCharArray();
        if (buffer.length == 1) {
            buffer[0] ^= 31;
        }
        return buffer;
    }

    /**
     * The key cycles 122, 12, 71, 119, 31 by index mod 5, and is applied in place before
     * interning.
     */
    private static String xorDecode(char[] buffer) {
        for (int i = 0, buffer_length = buffer.length; i<buffer_length; i++) {
            char magicChar;
            switch (i % 5) {
            case 0 : magicChar = 122; break;
            case 1 : magicChar = 12; break;
            case 2 : magicChar = 71; break;
            case 3 : magicChar = 119; break;
            default : magicChar = 31; break;
            }
            buffer[i] ^= magicChar;
        }
        return new String(buffer).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {
        /**
         * Built with the Assembler's own helpers below, which shadow the outer ones, and shared by
         * every string this Assembler writes or reads.
         */
        private static final String tag = xorDecode(toCharBuffer(""));

        public int getMessageType() {
            return 17;
        }

        public Class getMessageClass() {
            return LicenseMsg.class;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
            LicenseMsg licenseMessage = (LicenseMsg)message;

            License license = licenseMessage.getLicense();
            // The license is written as product, owner, type, host and then the expiration block;
            // restore reads these five fields in the same order.
            BinaryData.writeStringEncoded(license.getProduct(), tag, output);
            BinaryData.writeStringEncoded(license.getOwner(), tag, output);
            BinaryData.writeStringEncoded(license.getType(), tag, output);
            // A null host is written as an empty string, and restore turns an empty string back
            // into null, so an empty host and a null host both arrive as null.
            String host = license.getHost();
            BinaryData.writeStringEncoded(host != null ?
                    host :
                    "", tag, output);
            // The date goes in a length-prefixed block, so the block's length alone marks whether
            // a date is present.
            BinaryData.writeBlock(storeDate(license.getExpirationDate()), output);

            storeDescriptors(licenseMessage.getAllowedDescriptors(), output);

            BooleanCodec.writeBit(licenseMessage.isClientKeysAllowed(), output);
            BooleanCodec.writeBit(licenseMessage.isAccountQuotaAllowed(), output);

            // The interface array is written last through XmlObjectAssembler and is read last by
            // restore.
            XmlObjectAssembler.store(licenseMessage.getInterfaces(), output);
        }

        public ManagerMsg restore(Session session, long id, InputStream input)
                throws IOException {

            String product = BinaryData.readString(input, tag);
            // The second string is the one written from getOwner, and it is passed as License's
            // second constructor argument.
            String customer = BinaryData.readString(input, tag);
            String type = BinaryData.readString(input, tag);
            String host = BinaryData.readString(input, tag);
            byte[] data = BinaryData.readBlock(input);
            Date expirationDate = restoreDate(data);
            License license = new License(
                    product,
                    customer,
                    type,
                    host.length() > 0 ? host : null,
                    expirationDate);

            // Descriptors are read only after the whole License, matching their position in store.
            Class[] allowedDescriptors = restoreDescriptors(input);

            boolean clientKeysAllowed = BooleanCodec.readBit(input);
            boolean accountQuotaAllowed = BooleanCodec.readBit(input);

            // The restored object must be a NetworkInterfaceInfo array, or this cast throws
            // ClassCastException.
            NetworkInterfaceInfo[] interfaces = (NetworkInterfaceInfo[])XmlObjectAssembler.restore(input);

            return new LicenseMsg(
                    session,
                    id,
                    license,
                    allowedDescriptors,
                    clientKeysAllowed,
                    accountQuotaAllowed,
                    interfaces);
        }

        /**
         * A null date becomes a zero-length array; otherwise getTime is packed as 8 big-endian
         * bytes, so 1000 milliseconds gives 00 00 00 00 00 00 03 E8.
         */
        private byte[] storeDate(Date date) {
            if(date == null)
                return new byte[0];
            byte[] result = new byte[8];
            BigEndianBits.putLong(
                    date.getTime(),
                    result,
                    0);
            return result;
        }

        /**
         * This mirrors storeDate: a zero-length block gives null, and any other block is read as a
         * big-endian long from offset 0 and turned into a Date.
         */
        private Date restoreDate(byte[] arg) {
            return arg.length > 0 ?
                    new Date(BigEndianBits.getLong(arg, 0)) :
                    (Date)null;
        }

        /**
         * The array length is written first as an unsigned 32-bit value, then each class's
         * getName; an empty array writes only the count 0.
         */
        private void storeDescriptors(Class[] descriptors, OutputStream output)
                throws IOException {

            UInt32.writeUInt32(descriptors.length, output);
            for(int i = 0; i < descriptors.length; ++i) {
                BinaryData.writeStringEncoded(
                        descriptors[i].getName(), tag, output);
            }
        }

        private Class[] restoreDescriptors(InputStream input)
                throws IOException {

            try {
                // The count is cast to int, so a value above Integer.MAX_VALUE wraps negative and
                // the array allocation throws NegativeArraySizeException.
                Class[] result = new Class[(int)UInt32.readUInt32(input)];
                for(int i = 0; i < result.length; ++i) {
                    // Each name must resolve through Class.forName on the reading side.
                    result[i] = Class.forName(BinaryData.readString(input, tag));
                }
                return result;
            }
            catch (ClassNotFoundException e) {
                // A missing class is reported as an IOException carrying only the original
                // message, so callers see a single exception type.
                throw new IOException(e.getMessage());
            }
        }

        /**
         * Assembler-local helper; a one-character argument is XORed with 24.
         */
        private static char[] toCharBuffer(String arg) {
            char[] buffer = arg.toCharArray();
            if (buffer.length == 1) {
                buffer[0] ^= 24;
            }
            return buffer;
        }

        /**
         * Assembler-local key cycle 20, 102, 81, 117, 24, chosen by index mod 5.
         */
        private static String xorDecode(char[] buffer) {
            for (int i = 0, buffer_length = buffer.length; i<buffer_length; i++) {
                char magicChar;
                switch (i % 5) {
                case 0 : magicChar = 20; break;
                case 1 : magicChar = 102; break;
                case 2 : magicChar = 81; break;
                case 3 : magicChar = 117; break;
                default : magicChar = 24; break;
                }
                buffer[i] ^= magicChar;
            }
            return new String(buffer).intern();
        }
    }

    /**
     * Implemented by receivers; accept casts the handler to this type before calling handle.
     */
    public interface Handler extends EventHandler {
        void handle(LicenseMsg msg);
    }
}
