/*
 * Reads and writes one RSA or DSA private key as a PEM-style text block in the file held by this
 * object, and rebuilds the public key from the private values on read. getKeyPair scans for a
 * start marker and hands the same reader to readKeyPair, which gathers the base64 body, decrypts
 * it when an encryption header line is present, parses the ASN.1 integer sequence and builds both
 * keys through a KeyFactory. setKeyPair writes an encrypted block when the password is non-empty
 * and a plain one otherwise. All marker, cipher, provider and message strings come from the labels
 * table by fixed index.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.KeyPairImporter;
import com.elrorio.util.keystore.KeyPairRecord;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;
import org.bouncycastle.asn1.x509.DSAParameter;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.generators.OpenSSLPBEParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

/**
 * Both import and export go through the single file, so writing a key replaces whatever the file
 * held before.
 */
public class PemKeyPairFile implements KeyPairImporter, KeyPairExporter {
    /**
     * Algorithm name given to the SecretKeySpec built when writing; it is computed during class
     * initialisation by the same two-step decoding used for the labels table.
     */
    private static final String keyAlgorithm = decode(toChars(""));
    /**
     * Derived key length in bytes for writing and for the 24-byte read variant; deriveKey turns it
     * into 24 * 8 = 192 bits.
     */
    private static final int keyBytes = 24;

    private String alias;
    protected File file;
    /**
     * An empty array, the default of the one-argument constructor, makes setKeyPair write the key
     * unencrypted; a non-empty one is used both to encrypt on write and to derive the decryption
     * key on read. The array reference itself is stored, so later changes to the caller's array
     * are seen here.
     */
    protected char[] password;

    /**
     * Going through the setters means a null file or password is rejected by Assert.notNull at
     * construction, while a null alias is accepted.
     */
    public PemKeyPairFile(String alias, File file, char[] password) {
        setAlias(alias);
        setFile(file);
        setPassword(password);
    }

    public PemKeyPairFile(File file, char[] password) {
        this(null, file, password);
    }

    public PemKeyPairFile(File file) {
        // With an empty password, files written by this instance are always plain.
        this(file, new char[0]);
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * getFile, setFile, getKeyPair and setKeyPair all lock on this instance, so the file cannot be
     * swapped in the middle of a read or write; the alias and password accessors do not take the
     * lock.
     */
    public synchronized File getFile() {
        return file;
    }

    public synchronized void setFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public char[] getPassword() {
        return password;
    }

    public void setPassword(char[] password) {
        Assert.notNull(password);
        this.password = password;
    }

    public synchronized KeyPairRecord getKeyPair() throws IOException {
        // The reader is closed in the finally block on every path, including the marker-not-found
        // exception and errors inside readKeyPair.
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            String line;

            while ((line = reader.readLine()) != null) {
                // Each line is checked for labels[20] before labels[19], so a line containing both
                // takes the RSA branch; the first matching line ends the scan and later blocks in
                // the file are ignored.
                if (line.indexOf(labels[20]) != -1) {
                    // read in rsa private key
                    KeyPair pair = readKeyPair(reader, labels[13], labels[21]);
                    return new KeyPairRecord(pair);
                } else if (line.indexOf(labels[19]) != -1) {
                    // read in dsa private key
                    KeyPair pair = readKeyPair(reader, labels[23], labels[24]);
                    return new KeyPairRecord(pair);
                }
            }

            // Reached when no line contains either start marker, for example an empty file.
            throw new IOException(labels[22]);
        } finally {
            IOTools.close(reader);
        }
    }

    public synchronized void setKeyPair(KeyPairRecord record) throws IOException {
        // Opening the FileWriter truncates the file before any encoding starts. Only the private
        // half of the record is written; getKeyPair recomputes the public key from the private
        // values.
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));

        try {
            PrivateKey privateKey = record.getPrivate();

            // Only the length of the password decides the path: zero characters gives a plain
            // block, one or more give an encrypted block.
            if (password.length > 0) {

                // write key in approximately OpenSSL format
                writeEncryptedKey(privateKey, password, writer);
                return;
            }
            writePlainKey(privateKey, writer);
        } finally {
            IOTools.close(writer);
        }
    }

    /**
     * An RSAPrivateCrtKey gets the nine-field RSA structure; any other key is cast to
     * DSAPrivateKey, so a plain RSAPrivateKey without CRT values fails here with a
     * ClassCastException. One random 8-byte value serves both as salt for key derivation and as
     * the cipher IV, and it is written in hex into the block header so that readKeyPair can repeat
     * both steps.
     */
    private void writeEncryptedKey(PrivateKey privateKey, char[] password, BufferedWriter writer) throws IOException {
        // construct pkcs1 formatted byte stream
        byte[] encodedKey;

        if (privateKey instanceof RSAPrivateCrtKey) {
            encodedKey = encodeRsaKey((RSAPrivateCrtKey)privateKey);
        } else {
            encodedKey = encodeDsaKey((DSAPrivateKey)privateKey);
        }

        // generate the raw initialization vector for this encryption
        byte[] randomSalt = generateSalt();

        // derive the encryption key from the password and salt
        SecretKey keySpec = deriveKey(keyAlgorithm, keyBytes, randomSalt, password);

        // encrypt the encoded key
        byte[] encryptedKey = encryptBytes(encodedKey, keySpec, randomSalt);

        // write static header lines whether encrypted or not
        // and key encoded as a base 64 stream
        String header = (privateKey instanceof RSAPrivateCrtKey) ? labels[13]
                        : labels[23];

        // The header string is inserted into both the begin and end lines, so the two always name
        // the same key type.
        writeEncryptedBlock(header, encryptedKey, randomSalt, writer);
    }

    private byte[] encodeRsaKey(RSAPrivateCrtKey privateKey) throws IOException {
        // The library structure encodes a version integer followed by these eight values, giving
        // the nine elements, indexes 0 to 8, that readKeyPair reads back in the RSA branch.
        RSAPrivateKeyStructure struct = new RSAPrivateKeyStructure(
            privateKey.getModulus(),
            privateKey.getPublicExponent(),
            privateKey.getPrivateExponent(),
            privateKey.getPrimeP(),
            privateKey.getPrimeQ(),
            privateKey.getPrimeExponentP(),
            privateKey.getPrimeExponentQ(),
            privateKey.getCrtCoefficient()
            );

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ASN1OutputStream aout = new ASN1OutputStream(out);

        aout.writeObject(struct);
        // Closing the ASN.1 stream flushes its output into the byte buffer before toByteArray
        // copies it out.
        aout.close();
        return out.toByteArray();
    }

    private byte[] encodeDsaKey(DSAPrivateKey privateKey) throws IOException {
        // Reuses the public DSA encoder, so encrypted and plain DSA blocks carry the same
        // six-integer sequence.
        return dsaPkcs8ToSequence(privateKey);
    }

    private byte[] generateSalt() {
        // A fresh random salt on every write means two writes of the same key with the same
        // password produce different ciphertext.
        byte[] randomSalt = new byte[8];
        new SecureRandom().nextBytes(randomSalt);
        return randomSalt;
    }

    private SecretKey deriveKey(String algorithm, int bytes, byte[] salt, char[] password) throws IOException {
        // Uses the library's OpenSSL-compatible password-based derivation over the password bytes
        // and the salt. generateDerivedParameters takes a bit count, so the byte length is
        // multiplied by eight: 24 gives 192 bits, 8 gives 64 bits. The algorithm name only labels
        // the resulting SecretKeySpec and does not change the derived bytes.
        OpenSSLPBEParametersGenerator gen = new OpenSSLPBEParametersGenerator();
        gen.init(
            PBEParametersGenerator.PKCS5PasswordToBytes(password),
            salt
            );
        CipherParameters keyParam = gen.generateDerivedParameters(bytes * 8);
        return new SecretKeySpec(((KeyParameter)keyParam).getKey(), algorithm);
    }

    private byte[] encryptBytes(byte[] data, SecretKey key, byte[] salt) throws IOException {
        try {
            // create the cipher using the specified algorithm and key and initialize
            // it for encryption
            Cipher cipher = Cipher.getInstance(labels[6], labels[5]);
            // The IV is the same salt that fed deriveKey; readKeyPair relies on this by taking one
            // header value for both.
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(salt));
            // encrypt given bytes
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Provider lookup, initialisation and encryption failures all arrive here and are
            // rethrown as IOException whose message is labels[7] followed by the cause text; the
            // cause object is not attached.
            throw new IOException(labels[7] + e.toString());
        }
    }

    private void writeEncryptedBlock(String header, byte[] encryptedKey, byte[] randomSalt, BufferedWriter writer)
                    throws IOException {
        // Block layout in order: begin line, the labels[1] line, the labels[2] line followed by
        // the hex salt, a blank line, the wrapped base64 body, and the end line. readKeyPair sets
        // its encrypted flag from a line starting with labels[1], so that line has to precede the
        // body.
        writer.write(labels[0] + header + labels[3]);
        writer.newLine();
        writer.write(labels[1]);
        writer.newLine();
        writer.write(labels[2]);
        writeHex(randomSalt, writer);
        writer.newLine();
        writer.newLine();
        writeBase64(encryptedKey, writer);
        writer.newLine();
        writer.write(labels[4] + header + labels[3]);
        writer.newLine();
    }

    // used to convert a byte array to a stream of upper case hex characters
    private void writeHex(byte[] bytes, BufferedWriter writer) throws IOException {
        // Hex.encode produces lowercase digits, and each character is uppercased on output; for
        // example, bytes 0x0a and 0xff are written as 0AFF.
        byte[] hex = Hex.encode(bytes);
        for (int i = 0; i != hex.length; i++) {
            writer.write(Character.toUpperCase((char)hex[i]));
        }
    }

    // used to convert a byte array to a stream of base 64
    private void writeBase64(byte[] bytes, BufferedWriter writer) throws IOException {
        int len;
        // Wraps the base64 text at 64 characters per line. For 100 characters: the first pass
        // writes 64, i becomes 64, the second pass writes 36, i becomes 128 and the loop ends.
        // Each line, the last included, gets a newline, so the newLine call after writeBase64 in
        // writeEncryptedBlock adds a blank line before the end marker. An empty input writes no
        // lines at all.
        int maxLength = 64;
        char[] buf = new char[maxLength];
        byte[] base64 = Base64.encode(bytes);

        int i = 0;
        while (i < base64.length) {
            len = 0;
            while (len != buf.length && i + len < base64.length) {
                buf[len] = (char)base64[i + len];
                len++;
            }
            // i always advances by the full width, even after a short final chunk; the outer
            // condition then stops the loop.
            i += maxLength;
            writer.write(buf, 0, len);
            writer.newLine();
        }
    }

    private void writePlainKey(PrivateKey privateKey, BufferedWriter writer) throws IOException {
        // Here any RSAPrivateKey, not only the CRT form, takes the RSA header. The suffix
        // labels[16] is used instead of labels[3], and there is no encryption header line, so
        // readKeyPair takes the unencrypted path when reading.
        String header = (privateKey instanceof RSAPrivateKey) ? labels[18] : labels[17];
        writer.write(labels[0] + header + labels[16]);
        writer.newLine();
        writer.write(
            Base64Format.formatData(encodeKey(privateKey))
            );
        writer.newLine();
        writer.write(labels[4] + header + labels[16]);
        writer.newLine();
    }

    private byte[] encodeKey(PrivateKey privateKey) throws IOException {
        // Non-RSA keys are cast to DSAPrivateKey, so another key type fails with a
        // ClassCastException.
        return (privateKey instanceof RSAPrivateKey) ? rsaPkcs8ToPkcs1((RSAPrivateKey)privateKey)
              : dsaPkcs8ToSequence((DSAPrivateKey)privateKey);
    }

    public static byte[] rsaPkcs8ToPkcs1(RSAPrivateKey privateKey) throws IOException {
        // getEncoded on a Java private key yields a PKCS#8 PrivateKeyInfo; its inner private key
        // structure is already the PKCS#1 form and is written out unchanged.
        ByteArrayInputStream in = new ByteArrayInputStream(privateKey.getEncoded());
        ASN1InputStream ain = new ASN1InputStream(in);
        PrivateKeyInfo privateKeyInfo = new PrivateKeyInfo((ASN1Sequence)ain.readObject());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ASN1OutputStream aout = new ASN1OutputStream(out);

        aout.writeObject(privateKeyInfo.getPrivateKey());
        return out.toByteArray();
    }

    /**
     * Builds the sequence 0, p, q, g, y, x that readKeyPair's DSA branch reads by index 0 to 5. p,
     * q and g come from the algorithm parameters of the PKCS#8 encoding.
     */
    public static byte[] dsaPkcs8ToSequence(DSAPrivateKey privateKey) throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(privateKey.getEncoded());
        ASN1InputStream ain = new ASN1InputStream(in);
        PrivateKeyInfo privateKeyInfo = new PrivateKeyInfo((ASN1Sequence)ain.readObject());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ASN1OutputStream aout = new ASN1OutputStream(out);

        DSAParameter dsaParameter = DSAParameter.getInstance(privateKeyInfo.getAlgorithmId().getParameters());
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new DERInteger(0));
        v.add(new DERInteger(dsaParameter.getP()));
        v.add(new DERInteger(dsaParameter.getQ()));
        v.add(new DERInteger(dsaParameter.getG()));

        BigInteger x = privateKey.getX();
        // The public value is not part of the private key, so it is recomputed as g^x mod p. For
        // example, with p = 23, g = 5 and x = 6: 5^6 = 15625, and 15625 mod 23 = 8.
        BigInteger y = dsaParameter.getG().modPow(x, dsaParameter.getP());
        v.add(new DERInteger(y));
        v.add(new DERInteger(x));

        aout.writeObject( new DERSequence(v));
        return out.toByteArray();
    }

    /**
     * Reads from the line after the start marker up to the line containing ending. A line starting
     * with labels[1] sets the encrypted flag, a line starting with labels[11] supplies the cipher
     * header, and every other line is trimmed and appended to the base64 body. If the end marker
     * never appears, reading stops at end of file and whatever was gathered is still parsed.
     * Cipher, parsing and key-factory errors are rethrown as IOException carrying only the
     * message.
     */
    private KeyPair readKeyPair(BufferedReader reader, String algorithmType, String ending) throws IOException {
        String line;
        String dekInfo = null;
        StringBuffer buf = new StringBuffer();
        boolean encrypted = false;

        while ((line = reader.readLine()) != null) {
            if (line.startsWith(labels[1])) {
                encrypted = true;
            } else if (line.startsWith(labels[11])) {
                // Keeps the text after the first ten characters of the header line for the
                // decryption step below.
                dekInfo = line.substring(10);
            } else if (line.indexOf(ending) != -1) {
                break;
            } else {
                buf.append(line.trim());
            }
        }

        try {
            byte[] bytes;

            // get the data to be parsed
            if (encrypted) {
                StringTokenizer tknz = new StringTokenizer(dekInfo, "");
                String      dekAlgorithm = tknz.nextToken();

                // 24 byte key variant
                if (dekAlgorithm.equals(labels[12])) {
                    // In the 24-byte variant the hex value from the header serves both as salt for
                    // deriveKey and as IV, the same pairing that writeEncryptedKey uses.
                    String algorithm = labels[10];

                    // get the initial vector from the header
                    byte[] initVectorBytes = Hex.decode(tknz.nextToken());

                    // derive the secret key from the password
                    SecretKey keySpec = deriveKey(algorithm, keyBytes, initVectorBytes, password);

                    // create the cipher using the specified algorithm with the
                    // key and initial vector
                    Cipher cipher = Cipher.getInstance(labels[6], labels[5]);
                    cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(initVectorBytes));

                    // The body is base64-decoded as a whole, so line breaks in the file do not
                    // matter; they were removed when lines were appended.
                    bytes = cipher.doFinal(Base64.decode(buf.toString()));

                    // 8 byte key variant
                } else if (dekAlgorithm.equals(labels[8])) {
                    String algorithm = labels[15];

                    // get the initial vector from the header
                    byte[] initVectorBytes = Hex.decode(tknz.nextToken());

                    // derive the secret key from the password
                    SecretKey keySpec = deriveKey(algorithm, 8, initVectorBytes, password);

                    // create the cipher using the specified algorithm with the
                    // key and initial vector
                    Cipher cipher = Cipher.getInstance(labels[9], labels[5]);
                    cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(initVectorBytes));

                    // decrypt the cipher text
                    bytes = cipher.doFinal(Base64.decode(buf.toString()));
                } else {
                    // Any other header value is rejected; the catch block below rewraps this
                    // exception with its message.
                    throw new IOException(labels[14]);
                }
            } else {
                bytes = Base64.decode(buf.toString());
            }

            // get a sequence from the byte stream
            ASN1Sequence seq = 
                (ASN1Sequence)new ASN1InputStream(
                    new ByteArrayInputStream(bytes)).readObject();
            // The first ASN.1 object in the bytes must be a sequence; anything else fails the cast
            // and surfaces as an IOException.
            KeySpec publicSpec;
            KeySpec privateSpec;

            // if rsa private key specified
            if (algorithmType.equals(labels[13])) {
                // algorithmType, chosen by getKeyPair, selects the field layout. The labels[13]
                // branch expects version, modulus, public exponent, private exponent, two primes,
                // two CRT exponents and the coefficient at indexes 0 to 8; the other branch
                // expects 0, p, q, g, y, x. A shorter sequence fails on index access.
                DERInteger version = (DERInteger)seq.getObjectAt(0);
                DERInteger mod = (DERInteger)seq.getObjectAt(1);
                DERInteger pubExp = (DERInteger)seq.getObjectAt(2);
                DERInteger privExp = (DERInteger)seq.getObjectAt(3);
                DERInteger p1 = (DERInteger)seq.getObjectAt(4);
                DERInteger p2 = (DERInteger)seq.getObjectAt(5);
                DERInteger exp1 = (DERInteger)seq.getObjectAt(6);
                DERInteger exp2 = (DERInteger)seq.getObjectAt(7);
                DERInteger crtCoef = (DERInteger)seq.getObjectAt(8);
                // Only the modulus and public exponent are needed for the public key, which is why
                // files carry no separate public block.
                publicSpec =
                    new RSAPublicKeySpec(
                        mod.getValue(),
                        pubExp.getValue()
                        );
                privateSpec =
                    new RSAPrivateCrtKeySpec(
                        mod.getValue(),
                        pubExp.getValue(),
                        privExp.getValue(),
                        p1.getValue(),
                        p2.getValue(),
                        exp1.getValue(),
                        exp2.getValue(),
                        crtCoef.getValue()
                        );
                // handle the case where a dsa private key specified
            } else {
                DERInteger version = (DERInteger)seq.getObjectAt(0);
                DERInteger p = (DERInteger)seq.getObjectAt(1);
                DERInteger q = (DERInteger)seq.getObjectAt(2);
                DERInteger g = (DERInteger)seq.getObjectAt(3);
                DERInteger y = (DERInteger)seq.getObjectAt(4);
                DERInteger x = (DERInteger)seq.getObjectAt(5);
                publicSpec =
                    new DSAPublicKeySpec(
                        y.getValue(),
                        p.getValue(),
                        q.getValue(),
                        g.getValue()
                        );
                privateSpec =
                    new DSAPrivateKeySpec(
                        x.getValue(),
                        p.getValue(),
                        q.getValue(),
                        g.getValue()
                        );
            }

            // create the key factory for the key algorithm specified and
            // use it to generate public and private keys
            KeyFactory fact = KeyFactory.getInstance(algorithmType, labels[5]);
            // algorithmType also names the KeyFactory algorithm, and labels[5] is the same
            // provider name used for the ciphers.
            PublicKey pubKey = fact.generatePublic(publicSpec);
            PrivateKey privKey = fact.generatePrivate(privateSpec);
            return new KeyPair(pubKey, privKey);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    // first step of decoding the masked string constants
    private static char[] toChars(String s) {
        // Returns the string's characters. Only a one-character input has its single character
        // XORed with 0x19 first; longer inputs pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x19;
        }
        return chars;
    }

    // second step of decoding the masked string constants
    private static String decode(char[] chars) {
        // XORs each character in place with a key that cycles every five positions through 64, 61,
        // 127, 21 and 25; position 7, for example, uses 7 % 5 = 2, so key 127. Applying the pass
        // twice restores the input. The result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Built once at class load. Every marker, cipher, provider and message string used above is
     * read from this table by fixed index, so reordering entries changes both the file layout and
     * behaviour.
     */
    private static final String[] labels = new String[]{
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
    };
}
