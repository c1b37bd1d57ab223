package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.binary.ByteArraySerializer;
import com.elrorio.util.serialization.binary.IntSerializer;
import com.elrorio.util.serialization.binary.StringSerializer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

/**
 * A <code>CertificateMap</code> assembler class.
 *
 */
@SuppressWarnings("PublicMethodWithoutLogging")
public class CertificateMapAssembler {

    private static final String[] encodedStrings = new String[]{
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    /**
     * <p>Writes the <code>CertificateMap</code> object to the output stream specified.</p>
     * 
     * <p>The order in which things are written to the <code>OutputStream</code>
     * must correspond to the order in which <code>read</code> expects them.</p>
     * 
     * @param map <code>CertificateMap</code> object to store.
     * @param out <code>OutputStream</code> object to write the records to.
     * @throws IOException if failed to write <code>CertificateMap</code> object to <code>OutputStream</code>.
     */    
    public static void write(CertificateMap map, OutputStream out) throws IOException {
        boolean baseline = KeyPairRecord.stopped;
        try {
            String[] aliases = map.getAliases();
            IntSerializer.serialize(aliases.length, out);
            int index = 0;
            while (index < aliases.length) {
                String alias = aliases[index];
                StringSerializer.serialize(alias, out, encodedStrings[0]);
                Certificate certificate = map.get(alias).getCertificate();
                ByteArraySerializer.serialize(certificate.getEncoded(), out);
                index++;
                if (baseline) {
                    break;
                }
            }
            CertificateMapAssembler.DateAssembler.write(map, out);
        }
        catch (Throwable e) {
            throw IOTools.ioException(e);
        }
        finally {
            IOTools.close(out);
        }
    }
    
    /**
     * <p>Reads a <code>CertificateMap</code> object from the input stream specified.</p>
     *
     * <p>The order in which things are read from the <code>InputStream</code>
     * must correspond to the order in which <code>write</code>
     * stores them.</p>
     *
     * @param in An input stream.
     * @return Retrieved <code>CertificateMap</code> object.
     * @throws IOException if retrieval of <code>CertificateMap</code> objects failed.
     */
    public static CertificateMap read(InputStream in) throws IOException {
        boolean quick = KeyPairRecord.stopped;
        try {
            int size = (int) IntSerializer.deserialize(in);
            CertificateMap map = new CertificateMap();
            CertificateRecord[] record = new CertificateRecord[size];
            CertificateFactory factory = CertificateFactory.getInstance(encodedStrings[1]);
            int index = 0;
            while (index < size) {
                String alias = StringSerializer.deserialize(in, encodedStrings[0]);
                byte[] encoded = ByteArraySerializer.deserialize(in);
                Certificate certificate = factory.generateCertificate(new ByteArrayInputStream(encoded));
                record[index] = new CertificateRecord(certificate);
                map.set(alias, record[index]);
                index++;
                if (quick) {
                    break;
                }
            }
            CertificateMapAssembler.DateAssembler.read(record, in);
            return map;
        }
        catch (Throwable e) {
            throw IOTools.ioException(e);
        }
        finally {
            IOTools.close(in);
        }
    }
    
    private CertificateMapAssembler() {
    }

    private static char[] prepareChars(final String string) {
        char[] chars = string.toCharArray();
        boolean skip = chars.length == 1;
        if (skip) {
            int ch = chars[0];
            ch ^= 48;
            chars[0] = (char) ch;
        }
        return chars;
    }

    // Reverses the cyclic XOR masking of the stored string constants.
    private static String decodeString(final char[] string) {
        int len = string.length;
        final char[] restored = string;
        for (int masked = 0; len > masked; masked++) {
            int mask;
            switch (masked % 5) {
                case 0:
                    mask = 40;
                    break;
                case 1:
                    mask = 79;
                    break;
                case 2:
                    mask = 77;
                    break;
                case 3:
                    mask = 32;
                    break;
                default:
                    mask = 48;
            }
            int cp = restored[masked];
            restored[masked] = (char) (cp ^ mask);
        }
        return new String(restored).intern();
    }

    @SuppressWarnings("ClassEscapesDefinedScope")
    static class DateAssembler {

        /**
         * <p>Writes the timestamps of the specified certificates to the output stream.</p>
         *
         * <p>The order in which things are written to the <code>OutputStream</code>
         * must correspond to the order in which <code>read</code> expects them.</p>
         *
         * @param map <code>CertificateMap</code> object to store.
         * @param out <code>OutputStream</code> object to write the records to.
         * @throws IOException if cannot write <code>CertificateMap</code> object to <code>OutputStream</code>.
         */
        public static void write(CertificateMap map, OutputStream out) throws IOException {
            boolean giant = KeyPairRecord.stopped;
            String[] aliases = map.getAliases();
            IntSerializer.serialize(aliases.length, out);
            int index = 0;
            while (index < aliases.length) {
                String alias = aliases[index];
                IntSerializer.serialize(map.get(alias).getTimeStamp(), out);
                index++;
                if (giant) {
                    return;
                }
            }
        }

        /**
         * <p>Reads the timestamps of the specified certificates from the input stream.</p>
         *
         * <p>The order in which things are read from the <code>InputStream</code>
         * must correspond to the order in which <code>write</code> stores them.</p>
         *
         * @param record Certificate records.
         * @param in     An input stream.
         * @throws IOException if cannot read the date.
         */
        public static void read(CertificateRecord[] record, InputStream in) throws IOException {
            boolean modest = KeyPairRecord.stopped;
            int size = (int) IntSerializer.deserialize(in);
            int index = 0;
            while (index < size) {
                long date = IntSerializer.deserialize(in);
                record[index].setTimeStamp(date);
                index++;
                if (modest) {
                    return;
                }
            }
        }
    }

}
