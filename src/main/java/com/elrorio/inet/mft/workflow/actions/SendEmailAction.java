/*
 * Builds a mail message from its properties, optionally PGP-encrypts or signs it with keys found
 * through inherited lookups, and sends it over an SMTP client chosen by connection type. execute
 * builds the message first, opens an optional append-mode debug log, connects, logs in when a
 * username is set, sends and disconnects. Encryption wins over signing: with both keys present,
 * the signing key goes into the encrypter instead of a separate signature.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.MimePart;
import com.elrorio.inet.header.MimeEntity;
import com.elrorio.inet.smtp.SmtpsClient;
import com.elrorio.inet.smtp2.SmtpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;

/**
 * Sends an e-mail over SMTP (plain, implicit SSL or STARTTLS), encrypted for a public key and/or
 * signed with a private key of the domain's keystore: the counterpart of {@link CheckEmailAction}.
 */
public class SendEmailAction extends PGPEmailAction {

    /**
     * Returned by getDescription; like every string constant here it is produced once, during
     * class initialization, by decodeToString(toXorChars(...)).
     */
    private static final String DESCRIPTION = decodeToString(toXorChars(""));

    /**
     * PLAIN, SSL and START_TLS must stay declared above DESCRIPTORS, whose ChoiceField reads them
     * while the class initializes; createClient compares connectionType against them.
     */
    private static final String PLAIN = decodeToString(toXorChars(""));
    private static final String SSL = decodeToString(toXorChars(""));
    private static final String START_TLS = decodeToString(toXorChars(""));

    /**
     * Twelve action properties plus the inherited log descriptor; the connection-type entry offers
     * exactly PLAIN, SSL and START_TLS.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(decodeToString(toXorChars("")), true),
            new PropertyDescriptor(decodeToString(toXorChars("")), false, new IntegerField(25, 1, 65535, 1)),
            new PropertyDescriptor(decodeToString(toXorChars("")), false, new ChoiceField(new String[] { PLAIN, SSL, START_TLS })),
            new PropertyDescriptor(decodeToString(toXorChars("")), true),
            new PropertyDescriptor(decodeToString(toXorChars("")), true, new PasswordField()),
            new PropertyDescriptor(decodeToString(toXorChars("")), false, new ChoiceField(true)),
            new PropertyDescriptor(decodeToString(toXorChars("")), false, new ChoiceField(true)),
            new PropertyDescriptor(decodeToString(toXorChars("")), true),
            new PropertyDescriptor(decodeToString(toXorChars("")), true),
            new PropertyDescriptor(decodeToString(toXorChars("")), true),
            new PropertyDescriptor(decodeToString(toXorChars("")), true),
            new PropertyDescriptor(decodeToString(toXorChars("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    private String hostname;
    /**
     * Stays 0 until setPort runs; none of the setters in this class checks its argument.
     */
    private int port;
    /**
     * Compared by equals against PLAIN and SSL; null or any other value selects explicit TLS in
     * createClient.
     */
    private String connectionType;
    private String username;
    private String password;
    private String publicEncryptionKey;
    private String privateSigningKey;
    private String from;
    private String to;
    private String subject;
    private String body;
    /**
     * File that createDebugStream opens for appending; when StringTools.isValidString rejects it,
     * no debug output is written.
     */
    private String debugFile;

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPublicEncryptionKey() {
        return publicEncryptionKey;
    }

    public void setPublicEncryptionKey(String publicEncryptionKey) {
        this.publicEncryptionKey = publicEncryptionKey;
    }

    public String getPrivateSigningKey() {
        return privateSigningKey;
    }

    public void setPrivateSigningKey(String privateSigningKey) {
        this.privateSigningKey = privateSigningKey;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getDebugFile() {
        return debugFile;
    }

    public void setDebugFile(String debugFile) {
        this.debugFile = debugFile;
    }

    @Override
    protected void execute() throws Exception {
        // Built before any network work, so key lookup or encryption failures end the action
        // without connecting.
        MimePart message = createMessage();
        PrintStream debugOut = createDebugStream();
        try {
            SmtpClient client = createClient();
            // Only with a debug file does the client get debug output, written to that stream.
            if (debugOut != null) {
                client.setDebug(true);
                client.setDebugStream(debugOut);
            }
            // If connect throws, the inner try is never entered, so disconnect is not called.
            client.connect();
            try {
                // Without a username accepted by isValidString the message goes out without login,
                // and the password is ignored.
                if (StringTools.isValidString(username))
                    client.login(username, password);
                client.sendMessage(message);
            } finally {
                // Runs after a login or send failure too, so the connection closes before the
                // exception leaves execute.
                client.disconnect();
            }
        } finally {
            IOTools.close(debugOut);
        }
    }

    private PrintStream createDebugStream() throws IOException {
        // Each run appends to the same file, since FileOutputStream is opened with append set to
        // true.
        return StringTools.isValidString(debugFile) ? new PrintStream(new FileOutputStream(debugFile, true)) : null;
    }

    private SmtpClient createClient() {
        // PLAIN.equals tolerates a null connectionType, which then falls through to the TLS
        // branch.
        if (PLAIN.equals(connectionType)) {
            SmtpClient client = new SmtpClient(hostname);
            client.setPort(port);
            return client;
        }
        SmtpsClient client = new SmtpsClient(hostname, port);
        // Only SSL picks implicit TLS; START_TLS, null or an unknown value all pick explicit TLS.
        // The port goes to the constructor here but through setPort for the plain client.
        client.setTlsMode(SSL.equals(connectionType) ? SmtpsClient.IMPLICIT_TLS : SmtpsClient.EXPLICIT_TLS);
        return client;
    }

    private MimePart createMessage() throws Exception {
        // A null body becomes empty text, so the message is never built from null.
        MimePart message = new MimePart(from, to, subject, body == null ? "" : body);
        PGPPublicKey encryptionKey = findEncryptionKey(publicEncryptionKey);
        PGPSecretKey signingKey = findSigningKey(privateSigningKey);
        // With an encryption key, any signing key travels into the encrypter; the two-key case
        // never reaches signMessage.
        if (encryptionKey != null)
            return encryptMessage(message, encryptionKey, signingKey);
        // Signing only: the message built above is dropped, and signMessage builds its own body
        // part.
        if (signingKey != null)
            return signMessage(signingKey);
        return message;
    }

    // The whole plain message, headers and all, goes encrypted into the second part; the reader
    // (CheckEmailAction) takes the headers back from the decrypted text.
    private MimePart encryptMessage(MimePart message, PGPPublicKey key, PGPSecretKey signingKey) throws Exception {
        // Two temporary files hold the serialized plain message and the encrypter output; the
        // finally deletes both even when encryption fails, ignoring the delete results.
        File source = File.createTempFile("mail", null);
        File target = File.createTempFile("mail", null);
        try {
            IOTools.writeFile(source, message.serialize());
            // Without a signing key, extractKey gives null and the user id passed is the empty
            // string.
            FACTORY.createEncrypter(key, extractKey(signingKey),
                    signingKey != null ? getUserId(signingKey.getPublicKey()) : "", false, true, true)
                    .encrypt(source, target);

            // The envelope keeps from, to and subject outside the encryption; the control part is
            // added before the encrypted data part.
            MimePart encrypted = createEnvelope(ENCRYPTED_TYPE);
            encrypted.addPart(createPart(CONTROL_TYPE, CONTROL_TEXT));
            // The encrypter output is read back as bytes and turned into text with CHARSET for the
            // MIME part.
            encrypted.addPart(createPart(ENCRYPTED_DATA_TYPE, StringTools.decode(IOTools.readFile(target), CHARSET)));
            return encrypted;
        } finally {
            source.delete();
            target.delete();
        }
    }

    // The text part, then the armored detached signature of it as the reader verifies it.
    private MimePart signMessage(PGPSecretKey signingKey) throws Exception {
        // This part is both signed and added to the envelope, so it must not change after
        // serialize is called for signing.
        MimeEntity content = createPart(TEXT_TYPE, body == null ? "" : body);
        // Signs the serialized bytes of the part with the unlocked private key and the user id of
        // its public key.
        byte[] signature = FACTORY.createSigner(extractKey(signingKey), getUserId(signingKey.getPublicKey()))
                .process(content.serialize());

        MimePart signed = createEnvelope(SIGNED_TYPE);
        signed.addPart(content);
        // The raw signature bytes are ASCII-armored before being stored as the text of the
        // signature part.
        signed.addPart(createPart(SIGNATURE_TYPE, StringTools.decode(armor(signature), CHARSET)));
        return signed;
    }

    private MimePart createEnvelope(String contentType) throws Exception {
        MimePart envelope = new MimePart(from, to);
        envelope.setSubject(subject);
        envelope.setContentType(contentType);
        return envelope;
    }

    private MimeEntity createPart(String contentType, String text) throws Exception {
        MimeEntity part = new MimeEntity();
        part.setContentType(contentType);
        part.setDefaultText(text);
        return part;
    }

    private PGPPrivateKey extractKey(PGPSecretKey key) throws Exception {
        // Null in, null out, so callers may pass an absent signing key; otherwise the key is
        // unlocked with the inherited PASSWORD and a new BouncyCastleProvider on each call.
        return key != null ? key.extractPrivateKey(PASSWORD, new BouncyCastleProvider()) : null;
    }

    private static byte[] armor(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ArmoredOutputStream out = new ArmoredOutputStream(bytes);
        out.write(data);
        // close must come before toByteArray, because ArmoredOutputStream writes the armor trailer
        // when closed.
        out.close();
        return bytes.toByteArray();
    }

    /**
     * Declared below the methods but read only by instance methods, which run after class
     * initialization has set them.
     */
    private static final String ENCRYPTED_TYPE = decodeToString(toXorChars(""));
    private static final String CONTROL_TYPE = decodeToString(toXorChars(""));
    private static final String CONTROL_TEXT = decodeToString(toXorChars(""));
    private static final String ENCRYPTED_DATA_TYPE = decodeToString(toXorChars(""));
    private static final String SIGNED_TYPE = decodeToString(toXorChars(""));
    private static final String SIGNATURE_TYPE = decodeToString(toXorChars(""));
    private static final String TEXT_TYPE = decodeToString(toXorChars(""));

    // Single-character constants get an extra XOR before decoding.
    private static char[] toXorChars(final String original) {
        // toCharArray gives a new array, so decodeToString can overwrite it in place without
        // touching the literal.
        char[] chars = original.toCharArray();
        // Only a one-character input gets this extra XOR; longer inputs pass through unchanged.
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 0x54);
        return chars;
    }

    // Reverses the rotating XOR encoding of string constants.
    private static String decodeToString(final char[] chars) {
        // Works in place; the key depends only on i % 5, so positions 0, 5 and 10 share one key
        // and the five keys repeat for any length.
        for (int i = 0, length = chars.length; i < length; i++) {
            final char cipher;
            switch (i % 5) {
                case 0:
                    cipher = 50;
                    break;
                case 1:
                    cipher = 113;
                    break;
                case 2:
                    cipher = 62;
                    break;
                case 3:
                    cipher = 32;
                    break;
                default:
                    cipher = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ cipher);
        }
        // intern returns the pooled instance, so equal decoded strings are a single object.
        return new String(chars).intern();
    }
}
