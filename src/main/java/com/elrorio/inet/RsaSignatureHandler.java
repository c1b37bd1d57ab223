/*
 * Handles RSA keys and signatures for a session: it encodes an RSA public key as a name followed
 * by length-prefixed exponent and modulus, decodes that form back into a key, signs challenges
 * with a private key and verifies signatures. handle binds this one instance to five event types.
 * The key handlers skip non-RSA keys and handleKeyedRequest skips other names, leaving those
 * events unchanged. Signatures and byte payloads share a wrapping of the name string then a data
 * block, which unwrap checks and strips. Failures in the event handlers are caught as Throwable
 * and logged at WARNING, so the event stays unset instead of an exception propagating.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RsaSignatureHandler
    implements MessageHandler3, SignatureEventListener, KeyEventListener, 
    EncodingEventListener, ResponseVisitor, KeyEncodingListener
{

    /**
     * An empty provider name selects the default lookup in Signature.getInstance; a non-empty one
     * pins that provider for signing and verifying.
     */
    public RsaSignatureHandler(String s)
    {
        Assert.notNull(s);
        provider = s;
        logger = Logger.getLogger(strings[8]);
    }

    public void handle(DispatchEvent dispatchevent)
    {
        Session session = dispatchevent.getSource();
        // All five bindings use this instance, so provider and logger are shared by every event on
        // the session.
        session.bind(PublicKeyResponse.class, this);
        session.bind(KeyedRequest.class, this);
        session.bind(SignRequestEvent.class, this);
        session.bind(ByteResponseEvent.class, this);
        session.bind(SignatureVerifyEvent.class, this);
    }

    public void onPublicKeyRequest(PublicKeyResponse publickeyresponse)
    {
        PublicKey publickey = publickeyresponse.getPublicKey();
        // Non-RSA keys return without touching the event.
        if (!(publickey instanceof RSAPublicKey))
            return;
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        RSAPublicKey rsapublickey = (RSAPublicKey)publickey;
        try
        {
            // Layout is name, then exponent, then modulus; handleKeyedRequest reads in the same
            // order and passes the same strings[2] argument when reading the name.
            BinaryData.writeStringEncoded(magic, strings[2], bytearrayoutputstream);
            // toByteArray gives big-endian two's complement, so a value whose top bit is set gets
            // a leading zero byte, e.g. 0x80 becomes 00 80, and still decodes positive.
            LengthPrefixedIO.writeLengthPrefixed(rsapublickey.getPublicExponent().toByteArray(), bytearrayoutputstream);
            LengthPrefixedIO.writeLengthPrefixed(rsapublickey.getModulus().toByteArray(), bytearrayoutputstream);
            publickeyresponse.setData(bytearrayoutputstream.toByteArray());
        }
        catch (Throwable throwable)
        {
            logger.log(Level.WARNING, strings[3], throwable);
        }
    }

    public void handleKeyedRequest(KeyedRequest keyedrequest)
    {
        // Requests naming another algorithm are ignored before any parsing.
        if (!magic.equals(keyedrequest.getName()))
            return;
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(keyedrequest.getData());
        try
        {
            // The embedded name must repeat the outer one; otherwise the assertion fails and the
            // exception is logged below.
            Assert.isTrue(BinaryData.readString(bytearrayinputstream, strings[2]).equals(magic), strings[5]);
            BigInteger exponent = new BigInteger(LengthPrefixedIO.readLengthPrefixed(bytearrayinputstream));
            BigInteger modulus = new BigInteger(LengthPrefixedIO.readLengthPrefixed(bytearrayinputstream));
            // RSAPublicKeySpec takes modulus first, the reverse of the wire order, hence the
            // argument order here.
            RSAPublicKeySpec rsapublickeyspec = new RSAPublicKeySpec(modulus, exponent);
            // On any failure above, setPublicKey is never called and the request keeps whatever
            // key it had.
            keyedrequest.setPublicKey(KeyFactory.getInstance(keyAlgorithm).generatePublic(rsapublickeyspec));
        }
        catch (Throwable throwable)
        {
            logger.log(Level.WARNING, strings[6], throwable);
        }
    }

    public void onSignRequest(SignRequestEvent signrequestevent)
    {
        PrivateKey privatekey = signrequestevent.getKey();
        if (!(privatekey instanceof RSAPrivateKey))
            return;
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        try
        {
            // A fresh Signature is created per call, since a Signature object holds state between
            // initSign, update and sign.
            Signature signature = provider.length() <= 0 ? Signature.getInstance(signatureAlgorithm) : Signature.getInstance(signatureAlgorithm, provider);
            signature.initSign(privatekey);
            signature.update(signrequestevent.getChallenge());
            byte signatureBytes[] = signature.sign();
            // The raw signature is wrapped as name plus block, the form unwrap expects in
            // onSignatureVerify.
            BinaryData.writeStringEncoded(magic, strings[2], bytearrayoutputstream);
            BinaryData.writeBlock(signatureBytes, bytearrayoutputstream);
            signrequestevent.setSignature(bytearrayoutputstream.toByteArray());
        }
        catch (Throwable throwable)
        {
            logger.log(Level.WARNING, strings[4], throwable);
        }
    }

    public void onByteResponseEvent(ByteResponseEvent byteresponseevent)
    {
        try
        {
            // unwrap throws when the name differs, so a mismatched payload leaves the result unset
            // and is only logged.
            byte result[] = unwrap(byteresponseevent.getPayload());
            byteresponseevent.setResult(result);
        }
        catch (Throwable throwable)
        {
            logger.log(Level.WARNING, strings[1], throwable);
        }
    }

    public void onSignatureVerify(SignatureVerifyEvent signatureverifyevent)
    {
        PublicKey publickey = signatureverifyevent.getPublicKey();
        if (!(publickey instanceof RSAPublicKey))
            return;
        try
        {
            Signature signature = provider.length() <= 0 ? Signature.getInstance(signatureAlgorithm) : Signature.getInstance(signatureAlgorithm, provider);
            signature.initVerify(publickey);
            signature.update(signatureverifyevent.getData());
            // A bad wrapper throws and is logged, while a well-formed signature that does not
            // match makes verify return false, leaving the event unhandled with nothing logged.
            byte signatureBytes[] = unwrap(signatureverifyevent.getSignature());
            if (signature.verify(signatureBytes))
                signatureverifyevent.setHandled();
        }
        catch (Throwable throwable)
        {
            logger.log(Level.WARNING, strings[0], throwable);
        }
    }

    // Checks the leading algorithm name and returns the enclosed data block.
    private byte[] unwrap(byte data[])
        throws Exception
    {
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
        // readString gets the same strings[2] argument the writers pass to writeStringEncoded.
        if (!BinaryData.readString(bytearrayinputstream, strings[2]).equals(magic))
            throw new IOException(strings[7]);
        else
            return BinaryData.readBlock(bytearrayinputstream);
    }

    // Decodes an XOR-masked string constant.
    private static String decodeString(char chars[])
    {
        char buffer[] = chars;
        int i = buffer.length;
        for (int j = 0; j < i; j++)
        {
            char c = buffer[j];
            switch (j % 5)
            {
            case 0:
                c ^= 0x74;
                break;

            case 1:
                c ^= 0x78;
                break;

            case 2:
                c ^= 0xf;
                break;

            case 3:
                c ^= 0x43;
                break;

            default:
                c ^= 0x10;
                break;
            }
            chars[j] = c;
        }

        return (new String(chars)).intern();
    }

    private static char[] toXorChars(String s)
    {
        char chars[] = s.toCharArray();
        if (chars.length == 1)
        {
            // Pre-XOR 16 (0x10) with 0x74 at index 0 gives a single character a net mask of 0x64.
            chars[0] ^= 16;
        }
        return chars;
    }

    /**
     * keyAlgorithm feeds KeyFactory, signatureAlgorithm feeds Signature, and magic is the name
     * written before, and matched on, every payload.
     */
    static final String keyAlgorithm;
    static final String signatureAlgorithm;
    static final String magic;
    private final String provider;
    private final Logger logger;
    private static final String strings[];

    static 
    {
        // Every masked constant is decoded once at class load; strings is assigned only after all
        // nine slots are filled.
        String values[] = new String[9];
        keyAlgorithm = decodeString(toXorChars(""));
        signatureAlgorithm = decodeString(toXorChars(""));
        magic = decodeString(toXorChars(""));
        values[0] = decodeString(toXorChars(""));
        values[1] = decodeString(toXorChars(""));
        values[2] = decodeString(toXorChars(""));
        values[3] = decodeString(toXorChars(""));
        values[4] = decodeString(toXorChars(""));
        values[5] = decodeString(toXorChars(""));
        values[6] = decodeString(toXorChars(""));
        values[7] = decodeString(toXorChars(""));
        values[8] = decodeString(toXorChars(""));
        strings = values;
    }
}
