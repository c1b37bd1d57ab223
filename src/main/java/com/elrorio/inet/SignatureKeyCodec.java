/*
 * Converts DSA keys and signatures between Java security objects and a tagged binary form, acting
 * as a handler that a session calls back. handle registers this object on the session for five
 * event types. A public key is written as a tag string followed by p, q, g and y as
 * length-prefixed blocks, and handleKeyedRequest reads them back in the same order. Signatures
 * travel as a tag plus one block holding r and s as fixed 20-byte fields, and are turned into or
 * out of the DER sequence that java.security.Signature produces and expects. Every handler catches
 * all failures and logs them instead of throwing.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SignatureKeyCodec implements MessageHandler3, SignatureEventListener, KeyEventListener,
    EncodingEventListener, ResponseVisitor, KeyEncodingListener {

    // ---------------------------------------------------------------------------
    // Properties
    // ---------------------------------------------------------------------------
    static final String keyTypeTag;

    static final String signatureAlgorithm;

    static final String keyFactoryAlgorithm;

    /**
     * Fixed width of r and of s inside the signature block, which is therefore 40 bytes.
     */
    private static final int rLength = 20;

    private static final int sLength = 20;

    /**
     * An empty provider name selects the default Signature lookup; any other name is passed to
     * getInstance.
     */
    private final String provider;

    private final Logger logger;

    private static final String[] strings;

    // ---------------------------------------------------------------------------
    // Constructor
    // ---------------------------------------------------------------------------

    public SignatureKeyCodec(String provider) {
        Assert.notNull(provider);
        this.provider = provider;
        this.logger = Logger.getLogger(strings[4]);
    }

    /**
     * The session source of the dispatch event receives this same instance for every event type
     * bound here.
     */
    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.bind(PublicKeyResponse.class, this);
        session.bind(KeyedRequest.class, this);
        session.bind(SignRequestEvent.class, this);
        session.bind(ByteResponseEvent.class, this);
        session.bind(SignatureVerifyEvent.class, this);
    }

    public void onPublicKeyRequest(PublicKeyResponse event) {

        PublicKey key = event.getPublicKey();

        // Keys of other types are left untouched, so another handler can still encode them.
        if (!(key instanceof DSAPublicKey)) {
            return;
        }

        DSAPublicKey dsaPublicKey = (DSAPublicKey) key;
        DSAParams dsaParams = dsaPublicKey.getParams();
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();

        try {
            BinaryData.writeStringEncoded(keyTypeTag, strings[1], byteOut);
            // toByteArray gives two's complement with a sign byte where needed, which the
            // BigInteger constructor in handleKeyedRequest reverses exactly.
            LengthPrefixedIO.writeLengthPrefixed(dsaParams.getP().toByteArray(), byteOut);
            LengthPrefixedIO.writeLengthPrefixed(dsaParams.getQ().toByteArray(), byteOut);
            LengthPrefixedIO.writeLengthPrefixed(dsaParams.getG().toByteArray(), byteOut);
            LengthPrefixedIO.writeLengthPrefixed(dsaPublicKey.getY().toByteArray(), byteOut);

            event.setData(byteOut.toByteArray());
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[5], t);
        }
    }

    public void handleKeyedRequest(KeyedRequest event) {

        // Requests for any other key type name are ignored.
        if (!keyTypeTag.equals(event.getName())) {
            return;
        }

        ByteArrayInputStream byteIn = new ByteArrayInputStream(event.getData());

        try {
            // The tag inside the data must match the event name as well; a mismatch fails the
            // assertion and ends up in the logged catch below.
            Assert.isTrue(BinaryData.readString(byteIn, strings[1]).equals(keyTypeTag),
                strings[0]);
            BigInteger p = new BigInteger(LengthPrefixedIO.readLengthPrefixed(byteIn));
            BigInteger q = new BigInteger(LengthPrefixedIO.readLengthPrefixed(byteIn));
            BigInteger g = new BigInteger(LengthPrefixedIO.readLengthPrefixed(byteIn));
            BigInteger y = new BigInteger(LengthPrefixedIO.readLengthPrefixed(byteIn));
            // DSAPublicKeySpec takes y first and then p, q, g, unlike the order they are read in.
            DSAPublicKeySpec keySpec = new DSAPublicKeySpec(y, p, q, g);
            KeyFactory keyFactory = KeyFactory.getInstance(keyFactoryAlgorithm);
            event.setPublicKey(keyFactory.generatePublic(keySpec));
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[2], t);
        }
    }

    public void onSignRequest(SignRequestEvent event) {

        PrivateKey key = event.getKey();

        if (!(key instanceof DSAPrivateKey)) {
            return;
        }

        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();

        try {
            // A fresh Signature is created for each request, so no signer state is shared between
            // calls.
            Signature signature = provider.length() > 0 ? Signature.getInstance(signatureAlgorithm,
                provider) : Signature.getInstance(signatureAlgorithm);
            signature.initSign(key);
            signature.update(event.getChallenge());
            byte[] rsBlock = signature.sign();
            // separate data into R and S components and pad each to 20 bytes
            int rOffset = 4;
            // In the DER sequence, byte 3 is the length of r, r starts at byte 4, the byte after r
            // is the INTEGER tag of s and the next one is its length; this reading assumes
            // single-byte lengths.
            int rLen = rsBlock[3];
            int sLen = rsBlock[rOffset + rLen + 1];

            // A 21-byte r with a leading 0x00 sign byte loses that byte, and a 19-byte r gets one
            // leading zero, so both fields are always exactly 20 bytes.
            byte[] rs = padToLength(rsBlock, rOffset, rLen, rLength);
            byte[] ss = padToLength(rsBlock, rOffset + rLen + 2, sLen, sLength);

            byte[] signatureBytes = new byte[rs.length + ss.length];

            System.arraycopy(rs, 0, signatureBytes, 0, rs.length);
            System.arraycopy(ss, 0, signatureBytes, rs.length, ss.length);

            // The tag is written before the 40-byte block, the same layout that toDerSignature
            // reads.
            BinaryData.writeStringEncoded(keyTypeTag, strings[1], byteOut);
            BinaryData.writeBlock(signatureBytes, byteOut);

            event.setSignature(byteOut.toByteArray());
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[3], t);
        }
    }

    public void onByteResponseEvent(ByteResponseEvent response) {
        try {
            // Failures from toDerSignature come wrapped in a RuntimeException and are caught here,
            // so the result stays unset.
            response.setResult(toDerSignature(response.getPayload()));
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[3], t);
        }
    }

    public void onSignatureVerify(SignatureVerifyEvent event) {
        PublicKey key = event.getPublicKey();

        if (!(key instanceof DSAPublicKey)) {
            return;
        }

        try {
            Signature signature = provider.length() > 0 ? Signature.getInstance(signatureAlgorithm,
                provider) : Signature.getInstance(signatureAlgorithm);
            signature.initVerify(key);
            signature.update(event.getData());

            // The event is marked handled only when verification succeeds; a false result or any
            // exception leaves it unhandled.
            if (signature.verify(toDerSignature(event.getSignature()))) {
                event.setHandled();
            }
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[6], t);
        }
    }

    /**
     * Reads the tag and the 40-byte block, then rebuilds a DER SEQUENCE of two INTEGERs from the r
     * and s fields. Any failure is rethrown as a RuntimeException.
     */
    private byte[] toDerSignature(byte[] inet) {

        ByteArrayInputStream byteIn = new ByteArrayInputStream(inet);

        try {
            Assert.isTrue(BinaryData.readString(byteIn, strings[1]).equals(keyTypeTag),
                strings[0]);
            byte[] data = BinaryData.readBlock(byteIn);
            // Leading zeros are stripped and a sign byte is added where needed, so the DER
            // INTEGERs are minimal and positive.
            byte[] r = trimToLength(data, 0, rLength);
            byte[] s = trimToLength(data, rLength, sLength);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(0x30);
            // The sequence length is both integer bodies plus 4 bytes for their two tags and two
            // length bytes, written as one byte.
            out.write(r.length + s.length + 4);
            out.write(0x02);
            out.write(r.length);
            out.write(r);
            out.write(0x02);
            out.write(s.length);
            out.write(s);
            return out.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private byte[] trimToLength(byte[] data, int offset, int len) {
        // Skips leading zero bytes, so a field of 00 00 85 followed by 17 more bytes leaves 18
        // significant bytes starting at 0x85.
        while (len > 0 && data[offset] == 0) {
            offset++;
            len--;
        }
        // When the first kept byte has its top bit set, one more byte is allocated and the copy
        // starts at index 1, leaving 0x00 in front so the DER INTEGER stays positive; in the
        // example above the result is 19 bytes.
        int size = data[offset] > 0 ? len : len + 1;
        int start = data[offset] > 0 ? 0 : 1;
        byte[] result = new byte[size];
        System.arraycopy(data, offset, result, start, len);
        return result;
    }

    private byte[] padToLength(byte[] data, int offset, int len, int pad) {
        // Surplus leading bytes are dropped from the left; shorter values are right-aligned in the
        // new array, so their missing high bytes stay zero.
        while (len > pad) {
            offset++;
            len--;
        }
        byte[] result = new byte[pad];
        System.arraycopy(data, offset, result, pad - len, len);
        return result;
    }

    private static char[] decodeChars(String msg) {
        char[] data = msg.toCharArray();
        if (data.length == 1)
            data[0] ^= 1;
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
                    c ^= 67;
                    break;

                case 1:
                    c ^= 38;
                    break;

                case 2:
                    c ^= 38;
                    break;

                case 3:
                    c ^= 87;
                    break;

                default:
                    c ^= 1;
                    break;
                }
            data[i] = c;
        }

        return new String(data).intern();
    }

    static {
        // The tag, the algorithm names and the seven messages are all set here once at class load;
        // strings[4] names the logger and strings[1] is passed with every read and write of the
        // tag.
        String message = "";
        String message1 = "";
        String message2 = "";
        strings = new String[7];

        String message9 = "";
        String message10 = "";
        String message11 = "";
        String message12 = "";
        String message13 = "";
        String message14 = "";
        String message15 = "";

        keyTypeTag = decodeString(decodeChars(message));
        signatureAlgorithm = decodeString(decodeChars(message1));
        keyFactoryAlgorithm = decodeString(decodeChars(message2));

        strings[0] = decodeString(decodeChars(message9));
        strings[1] = decodeString(decodeChars(message10));
        strings[2] = decodeString(decodeChars(message11));
        strings[3] = decodeString(decodeChars(message12));
        strings[4] = decodeString(decodeChars(message13));
        strings[5] = decodeString(decodeChars(message14));
        strings[6] = decodeString(decodeChars(message15));
    }
}
