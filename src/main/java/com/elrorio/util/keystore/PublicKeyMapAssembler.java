/*
 * Stores a PublicKeyMap as a binary stream and rebuilds it from one. write emits the entry count,
 * then for each alias in the order getAliases returns them the alias, the key's algorithm name,
 * its X.509 encoding and its creation time in seconds. read consumes the same fields in the same
 * order, so the two methods must change together. Both methods hand their stream to IOTools.close
 * when done, on success and on failure, and report any error through IOTools.ioException.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.binary.ByteArraySerializer;
import com.elrorio.util.serialization.binary.IntSerializer;
import com.elrorio.util.serialization.binary.StringSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * A <code>PublicKeyMap</code> assembler: writes for each key its alias, its algorithm, its
 * X.509 encoding and its time stamp, and reads them back in that order.
 */
public class PublicKeyMapAssembler {

    private static final String CHARSET = StandardCharsets.UTF_8.name();

    private PublicKeyMapAssembler() {
    }

    public static void write(PublicKeyMap map, OutputStream out) throws IOException {
        try {
            String[] aliases = map.getAliases();
            IntSerializer.serialize(aliases.length, out);
            for (int i = 0; i < aliases.length; i++) {
                PublicKeyRecord record = map.get(aliases[i]);
                StringSerializer.serialize(aliases[i], out, CHARSET);
                StringSerializer.serialize(record.getKey().getAlgorithm(), out, CHARSET);
                ByteArraySerializer.serialize(record.getKey().getEncoded(), out);
                // Seconds, not milliseconds: a creation time of 12,345,678 ms is stored as 12,345,
                // so the sub-second part is lost on a round trip.
                IntSerializer.serialize(record.getTimeStamp(), out);
            }
        }
        catch (Throwable e) {
            throw IOTools.ioException(e);
        }
        finally {
            IOTools.close(out);
        }
    }

    public static PublicKeyMap read(InputStream in) throws IOException {
        try {
            int size = (int) IntSerializer.deserialize(in);
            PublicKeyMap map = new PublicKeyMap();
            for (int i = 0; i < size; i++) {
                String alias = StringSerializer.deserialize(in, CHARSET);
                String algorithm = StringSerializer.deserialize(in, CHARSET);
                byte[] encoded = ByteArraySerializer.deserialize(in);
                // The algorithm name read just before picks the KeyFactory. An unknown name or
                // bytes that do not fit it throw, and the catch below reports that.
                PublicKey key = KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(encoded));
                PublicKeyRecord record = new PublicKeyRecord(key);
                // Replaces the current time, which the one-argument constructor set, with the
                // stored seconds.
                record.setTimeStamp(IntSerializer.deserialize(in));
                map.set(alias, record);
            }
            return map;
        }
        catch (Throwable e) {
            throw IOTools.ioException(e);
        }
        finally {
            IOTools.close(in);
        }
    }
}
