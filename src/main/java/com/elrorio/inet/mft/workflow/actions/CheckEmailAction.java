/*
 * Fetches mail from a server over one of two protocols and saves each message and its attachments
 * to disk, applying PGP signature checks or decryption on the way. execute asks getMessageIterator
 * for a POPMessages or IMAPMessages iterator, chosen by the protocol property. The iterator
 * connects in its constructor, hands out EmailEntry objects from next, deletes the current server
 * message in remove, and disconnects once hasNext finds nothing left. storeMessage then writes the
 * processed message under its server id, writes each part into a folder named after that id, and
 * fires a download event for each attachment. All settings live in fields filled through the
 * setters before execute runs.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.MimePart;
import com.elrorio.inet.header.ContentHeader;
import com.elrorio.inet.header.FileMimeEntity;
import com.elrorio.inet.header.MimeEntity;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Iterator;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import com.elrorio.inet.pop3.Pop3Client;
import com.elrorio.inet.pop3.Pop3Exception;
import com.elrorio.inet.popssl.PopSslClient;
import com.elrorio.inet.imap.ImapClient;
import com.elrorio.inet.imap.ImapException;
import com.elrorio.inet.imapssl.ImapSslClient;

public class CheckEmailAction extends PGPEmailAction {

    private static final String POP = decodeToString(toXorChars(""));
    private static final String SSL = decodeToString(toXorChars(""));

    private static final String DESCRIPTION = decodeToString(toXorChars(""));

    private static final String START_TLS = decodeToString(toXorChars(""));
    private static final String PLAIN = decodeToString(toXorChars(""));
    private static final String IMAP = decodeToString(toXorChars(""));

    /**
     * Each entry describes one configurable property and its editor type; the inherited
     * LOG_ACTION_DESCRIPTOR closes the list.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(decodeToString(toXorChars("")), true),
            new PropertyDescriptor(decodeToString(toXorChars("")), false, new IntegerField(110, 1, 65535, 1)),
            new PropertyDescriptor(decodeToString(toXorChars("")), false, new ChoiceField(new String[] { POP, IMAP })),
            new PropertyDescriptor(decodeToString(toXorChars("")), false, new ChoiceField(new String[] { PLAIN, SSL, START_TLS })),
            new PropertyDescriptor(decodeToString(toXorChars("")), true),
            new PropertyDescriptor(decodeToString(toXorChars("")), true, new PasswordField()),
            new PropertyDescriptor(decodeToString(toXorChars("")), false, new ChoiceField(true)),
            new PropertyDescriptor(decodeToString(toXorChars("")), false, new ChoiceField(true)),
            new PropertyDescriptor(decodeToString(toXorChars("")), true, new DirectoryField()),
            new PropertyDescriptor(decodeToString(toXorChars("")), true, new DirectoryField()),
            new PropertyDescriptor(decodeToString(toXorChars("")), false, new BooleanField(false)),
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

    /**
     * Connection settings; hostname and port are also reported in every attachment download event.
     */
    private String hostname;
    private int port;
    private String protocol;
    private String connectionType;
    private String username;
    private String password;
    /**
     * Passed to the inherited key lookups; when a lookup yields nothing, the matching PGP step is
     * skipped rather than failing.
     */
    private String privateDecryptionKey;
    private String verificationKey;

    private String messageDirectory;
    private String attachmentsDirectory;
    /**
     * When true, each message is removed from the server after storeMessage returns, including one
     * skipped because its file already existed.
     */
    private boolean deleteMessages;

    /**
     * Path of a file that the client's protocol trace is appended to; when it is not a valid
     * string, no tracing is enabled.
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

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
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

    public String getPrivateDecryptionKey() {
        return privateDecryptionKey;
    }

    public void setPrivateDecryptionKey(String privateDecryptionKey) {
        this.privateDecryptionKey = privateDecryptionKey;
    }

    public String getVerificationKey() {
        return verificationKey;
    }

    public void setVerificationKey(String verificationKey) {
        this.verificationKey = verificationKey;
    }

    public String getMessageDirectory() {
        return messageDirectory;
    }

    public void setMessageDirectory(String messageDirectory) {
        this.messageDirectory = messageDirectory;
    }

    public String getAttachmentsDirectory() {
        return attachmentsDirectory;
    }

    public void setAttachmentsDirectory(String attachmentsDirectory) {
        this.attachmentsDirectory = attachmentsDirectory;
    }

    public boolean getDeleteMessages() {
        return deleteMessages;
    }

    public void setDeleteMessages(boolean deleteMessages) {
        this.deleteMessages = deleteMessages;
    }

    public String getDebugFile() {
        return debugFile;
    }

    public void setDebugFile(String debugFile) {
        this.debugFile = debugFile;
    }

    /**
     * storeMessage runs before remove, so a message is deleted from the server only after it has
     * been written. If storing throws, the loop ends before remove and that message stays on the
     * server. The debug stream is closed in finally whether or not the loop completes.
     */
    @Override
    protected void execute() throws Exception {
        PrintStream debugOut = createDebugStream();
        try {
            for (Iterator messages = getMessageIterator(debugOut); messages.hasNext();) {
                storeMessage((CheckEmailAction.EmailEntry) messages.next());
                if (deleteMessages)
                    messages.remove();
            }
        } finally {
            IOTools.close(debugOut);
        }
    }

    /**
     * Opens the file in append mode, so traces from successive runs accumulate. A null result
     * makes the iterator constructors skip setDebug.
     */
    private PrintStream createDebugStream() throws IOException {
        return StringTools.isValidString(debugFile) ? new PrintStream(new FileOutputStream(debugFile, true)) : null;
    }

    /**
     * Both iterator constructors connect and read the message list immediately, so connection or
     * login errors surface here. Any protocol value other than POP or IMAP throws
     * IllegalStateException, with the protocol value appended to the message.
     */
    private Iterator getMessageIterator(PrintStream debugOut) throws Exception {
        if (POP.equals(protocol))
            return new CheckEmailAction.POPMessages(hostname, port, username, password, connectionType, debugOut);
        if (IMAP.equals(protocol))
            return new CheckEmailAction.IMAPMessages(hostname, port, username, password, connectionType, debugOut);
        throw new IllegalStateException(strings[6] + protocol);
    }

    /**
     * The existence check keys on the server id, so a message saved in an earlier run is not
     * fetched into a file again. The saved file holds the message after PGP processing, and
     * attachments are taken from that processed form. The attachment folder is created only when
     * getParts2 yields at least one element.
     */
    private void storeMessage(CheckEmailAction.EmailEntry entry) throws Exception {
        File messageFile = inFolder(messageDirectory, entry.id + strings[2]);
        if (messageFile.exists())
            return;

        MimePart message = applyPGP(entry.message);
        store(message.serialize(), messageFile);

        Enumeration parts = message.getParts2();
        if (parts.hasMoreElements()) {
            File attachmentDir = inFolder(attachmentsDirectory, entry.id);
            attachmentDir.mkdirs();
            storeAttachments(parts, attachmentDir);
        }
    }

    // The file of a name that the mail server gives (its unique id), kept inside its folder.
    private static File inFolder(String dir, String name) throws IOException {
        // Both paths are canonicalised so that "..", "." and symbolic links are resolved before
        // comparison. For example, with dir "/mail" and name "../x", the path resolves to "/x",
        // which does not start with "/mail", so an IOException carrying the name is thrown. A name
        // that resolves to the folder itself is rejected too. The returned File is the
        // non-canonical dir/name.
        Path folder = new File(dir).getCanonicalFile().toPath();
        Path path = new File(dir, name).getCanonicalFile().toPath();
        if (path.equals(folder) || !path.startsWith(folder))
            throw new IOException(name);
        return new File(dir, name);
    }

    /**
     * A signed message is only verified and returned as received; it is never also decrypted. A
     * message that is neither signed nor encrypted passes through unchanged.
     */
    private MimePart applyPGP(MimePart message) throws Exception {
        String contentType = message.getContentType();
        if (messageSigned(contentType)) {
            verifyMessage(message);
            return message;
        }
        if (messageEncrypted(contentType)) message = decryptMessage(message);
        return message;
    }

    private boolean messageSigned(final String contentType) {
        return contentType.indexOf(strings[7]) != -1;
    }

    private boolean messageEncrypted(final String contentType) {
        return contentType.indexOf(strings[4]) != -1;
    }

    /**
     * Each element is cast to FileMimeEntity, so a part of any other type raises
     * ClassCastException. Two parts that map to the same file name write to the same file, and the
     * later one replaces the earlier.
     */
    private void storeAttachments(Enumeration parts, File dir) throws Exception {
        while (parts.hasMoreElements()) {
            FileMimeEntity attachment = (FileMimeEntity) parts.nextElement();
            File file = getAttachmentFile(dir, attachment.getFileName());
            store(attachment.getBody(), file);
            attachmentReceived(file.getName(), dir.getAbsolutePath(), attachment.getBody().length);
        }
    }

    /**
     * File.getName drops any directory prefix, so "sub/report.pdf" becomes "report.pdf". A null,
     * empty, "." or ".." name falls back to the current time in milliseconds plus a fixed suffix.
     */
    private File getAttachmentFile(File dir, final String fileName) {
        String name = StringTools.isValidString(fileName) ? new File(fileName).getName() : null;
        return isPlainFileName(name) ? new File(dir, name) : new File(dir, System.currentTimeMillis() + strings[5]);
    }

    private boolean isPlainFileName(final String name) {
        return StringTools.isValidString(name) && !".".equals(name) && !"..".equals(name);
    }

    /**
     * FileOutputStream truncates an existing file, so store always replaces the file's contents
     * instead of appending.
     */
    private void store(byte[] body, File file) throws IOException {
        OutputStream output = null;
        try {
            output = new FileOutputStream(file);
            output.write(body);
        } finally {
            IOTools.close(output);
        }
    }

    /**
     * domain is inherited from the base action; the reported path is the attachment folder, not
     * the file itself.
     */
    private void attachmentReceived(final String fileName, final String downloadPath, final long fileSize) {
        new ExternalFileDownloadEvent(domain, hostname, port, fileName, downloadPath, fileSize, true).fire();
    }

    /**
     * Expects the first part to be the signed content and the second to be the signature. The
     * first part is serialised with its headers, because the signature covers the whole entity,
     * while the signature part is taken decoded. Without verification keys the method returns
     * without checking anything.
     */
    private void verifyMessage(MimePart message) throws Exception {
        PGPPublicKeyRing verificationKeys = findVerificationKeys(verificationKey);
        if (verificationKeys == null)
            return;

        Enumeration parts = message.getParts();
        byte[] signedData = ((MimeEntity) parts.nextElement()).serialize();
        byte[] signature = ((MimeEntity) parts.nextElement()).getDecodedBody();

        FACTORY.createVerifier(verificationKeys).process(signedData, signature);
    }

    /**
     * Without a secret key ring the message is returned as is. The decrypted bytes are decoded
     * into text, which replaceHeaders splits into headers and body; createMessage then rebuilds a
     * MIME part from them.
     */
    private MimePart decryptMessage(MimePart message) throws Exception {
        PGPSecretKeyRing privateKeyRing = findDecryptionKeys(privateDecryptionKey);
        if (privateKeyRing == null)
            return message;

        PGPPublicKeyRing verificationKeys = findVerificationKeys(verificationKey);
        byte[] messageData = getMessageData(message);

        // replaceHeaders is evaluated as an argument before createMessage runs. It clears and
        // refills the headers of message, so createMessage builds on the headers recovered from
        // the decrypted text.
        String decrypted = StringTools.decode(
                FACTORY.createDecrypter(privateKeyRing, PASSWORD, verificationKeys).decrypt(messageData), strings[0]);

        return createMessage(message, replaceHeaders(message, decrypted));
    }

    /**
     * Uses the first part whose content type has the expected prefix. When no part matches, an
     * empty array is handed to the decrypter.
     */
    private byte[] getMessageData(final MimePart message) throws Exception {
        for (Enumeration parts = message.getParts(); parts.hasMoreElements();) {
            MimeEntity part = (MimeEntity) parts.nextElement();
            if (part.getContentType().startsWith(strings[1]))
                return StringTools.encode(part.getText(), strings[0]);
        }
        return new byte[0];
    }

    /**
     * This call mutates the message passed in: its original headers are removed first. When the
     * decrypted text has a header section, those headers are installed and only the body is
     * returned. Otherwise a fixed content type is set, and the whole decrypted text becomes the
     * body.
     */
    private String replaceHeaders(MimePart message, String decrypted) throws Exception {
        message.clearHeaders();

        String[] messageData = splitMessageData(decrypted);
        if (StringTools.isValidString(messageData[0])) {
            setHeaders(message, messageData[0]);
            return messageData[1];
        }
        message.setContentType(strings[8]);
        return decrypted;
    }

    private void setHeaders(final MimePart message, final String headers) throws Exception {
        // The index i is shared with the inner loop, so pieces that were joined into a folded
        // header are not parsed again on their own. For example, if piece 0 has no header name,
        // pieces 0 and 1 are joined and parsing resumes at piece 2. Any text at the end that never
        // yields a named header is dropped.
        String[] headersData = headers.split(strings[9]);
        for (int i = 0; i < headersData.length; i++) {
            String data = headersData[i];
            ContentHeader header = new ContentHeader(StringTools.encode(data, strings[0]));
            // Folded header lines are joined until a complete header can be parsed
            while (!header.hasName()) {
                if (++i >= headersData.length)
                    break;
                data += headersData[i];
                header = new ContentHeader(StringTools.encode(data, strings[0]));
            }
            if (header.hasName())
                message.addHeader(header);
        }
    }

    /**
     * The header section is read from message after replaceHeaders has changed it, and the new
     * content follows a fixed separator. The combined text is encoded and parsed into a fresh
     * MimePart.
     */
    private MimePart createMessage(final MimePart message, final String newContent) throws Exception {
        String[] messageData = splitMessageData(message);
        String messageText = messageData[0] + strings[3] + newContent;
        return new MimePart(StringTools.encode(messageText,strings[0]));
    }

    // Decodes an obfuscated string constant.
    private static char[] toXorChars(final String original) {
        // Only single-character input is altered here; longer input is passed on unchanged.
        char[] chars = original.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 0x54);
        return chars;
    }

    private static String decodeToString(final char[] chars) {
        // Each character is XORed in place with one of five key values, picked by its position
        // modulo 5, and the result is interned.
        for (int i = 0, length = chars.length; i < length; i++) {
            final char chr = chars[i];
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
            chars[i] = (char) (chr ^ cipher);
        }
        return new String(chars).intern();
    }

    /**
     * Declared after the constants above, but it is read only inside methods, and the static block
     * below fills it before any instance exists.
     */
    private static final String[] strings = new String[10];

    static {
        strings[0] = decodeToString(toXorChars(""));
        strings[1] = decodeToString(toXorChars(""));
        strings[2] = decodeToString(toXorChars(""));
        strings[3] = decodeToString(toXorChars(""));
        strings[4] = decodeToString(toXorChars(""));
        strings[5] = decodeToString(toXorChars(""));
        strings[6] = decodeToString(toXorChars(""));
        strings[7] = decodeToString(toXorChars(""));
        strings[8] = decodeToString(toXorChars(""));
        strings[9] = decodeToString(toXorChars(""));
    }

    /**
     * Pairs the server's identifier with the fetched message. The id names both the saved message
     * file and the attachment folder.
     */
    static class EmailEntry {

        final String id;
        final MimePart message;

        EmailEntry(String id, MimePart message) {
            this.id = id;
            this.message = message;
        }
    }

    /**
     * POP messages are numbered from 1, so index holds the number of the last message returned,
     * and 0 means none yet. The nested strings table shadows the outer one, so strings here refers
     * to POPMessages' own entries.
     */
    static class POPMessages implements Iterator {

        private final Pop3Client store;
        private final int count;
        private int index;

        public POPMessages(final String host, final int port, final String username, final String password, final String connectionType, final PrintStream debug) throws Pop3Exception {
            store = createImpl(host, port, username, password, connectionType);
            if (debug != null) {
                store.setDebug(true);
                store.setDebugStream(debug);
            }
            store.connect();
            count = store.getMessageCount();
            index = 0;
        }

        /**
         * Deletes the message last returned by next. Checked client exceptions are wrapped in
         * RuntimeException, because Iterator methods cannot throw them.
         */
        public void remove() {
            try {
                store.deleteMessage(index);
            } catch (Pop3Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Disconnecting happens as a side effect of the first false answer. A caller must
         * therefore keep calling hasNext until it returns false, or the connection stays open.
         */
        public boolean hasNext() {
            try {
                boolean next = count > 0 && index < count;
                if (!next)
                    store.disconnect();
                return next;
            } catch (Pop3Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * The number is advanced before the fetch, so with a count of 3 the calls fetch messages
         * 1, 2 and 3.
         */
        public Object next() {
            index++;
            try {
                return new CheckEmailAction.EmailEntry(store.getUniqueId(index), store.retrieve(index));
            } catch (Pop3Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * A connection type equal to the first entry gives a plain client. Any other value gives
         * the SSL client, with mode 0 when it equals the second entry and mode 1 otherwise.
         */
        private Pop3Client createImpl(final String host, final int port, final String username, final String password, final String connectionType) {
            if (strings[0].equals(connectionType)) {
                final Pop3Client s = new Pop3Client(host, username, password);
                s.setPort(port);
                return s;
            } else {
                final PopSslClient s = new PopSslClient(host, username, password);
                s.setConnectionType(strings[1].equals(connectionType) ? 0 : 1);
                s.setPort(port);
                return s;
            }
        }

        // Decodes an obfuscated string constant.
        private static char[] stringToChars(final String original) {
            char[] chars = original.toCharArray();
            if (chars.length == 1)
                chars[0] = (char) (chars[0] ^ 0x01);
            return chars;
        }

        /**
         * Same position-modulo-5 XOR scheme as the outer class, but with its own key values.
         */
        private static String charsToString(final char[] chars) {
            for (int i = 0, length = chars.length; i < length; i++) {
                final char chr = chars[i];
                final char cipher;
                switch (i % 5) {
                    case 0:
                        cipher = 21;
                        break;
                    case 1:
                        cipher = 103;
                        break;
                    case 2:
                        cipher = 118;
                        break;
                    case 3:
                        cipher = 89;
                        break;
                    default:
                        cipher = 1;
                        break;
                }
                chars[i] = (char) (chr ^ cipher);
            }
            return new String(chars).intern();
        }

        private static final String[] strings = new String[2];

        static {
            strings[0] = charsToString(stringToChars(""));
            strings[1] = charsToString(stringToChars(""));
        }
    }

    /**
     * index starts at -1 and is advanced in next before use, so it always points at the id last
     * returned.
     */
    static class IMAPMessages implements Iterator {

        private final ImapClient store;
        private final int[] ids;
        private int index;

        public IMAPMessages(final String host, final int port, final String username, final String password, final String connectionType, final PrintStream debugOut) throws ImapException {
            store = getStore(host, port, username, password, connectionType);
            if (debugOut != null) {
                store.setDebug(true);
                store.setDebugStream(debugOut);
            }
            store.connect();
            ids = getMessageIDs();
            index = -1;
        }

        public void remove() {
            try {
                store.deleteMessage(ids[index]);
            } catch (ImapException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Example: with 3 ids, the check is true for index -1, 0 and 1. At index 2 it answers
         * false and disconnects.
         */
        public boolean hasNext() {
            try {
                boolean next = ids.length > 0 && index < ids.length - 1;
                if (!next)
                    store.disconnect();
                return next;
            } catch (ImapException e) {
                throw new RuntimeException(e);
            }
        }

        public Object next() {
            index++;
            try {
                final int id = ids[index];
                // The server's unique id for the message becomes the entry id as a decimal string,
                // while the sequence id is used to fetch it.
                return new CheckEmailAction.EmailEntry(Integer.toString(store.getUid(id)), store.fetchMessage(id));
            } catch (ImapException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * The order of the table entries is the reverse of POPMessages: strings[1] selects the
         * plain client, and strings[0] selects SSL mode 0.
         */
        private ImapClient getStore(final String host, final int port, final String username, final String password, final String connectionType) {
            if (strings[1].equals(connectionType)) {
                final ImapClient s = new ImapClient(host, username, password);
                s.setPort(port);
                return s;
            }
            final ImapSslClient s = new ImapSslClient(host, username, password);
            s.setConnectionType(strings[0].equals(connectionType) ? 0 : 1);
            s.setPort(port);
            return s;
        }

        private int[] getMessageIDs() throws ImapException {
            // A null id list from the client is replaced with an empty array, so hasNext reports
            // no messages.
            final int[] ids = store.getAllMessageIds();
            return ids != null ? ids : new int[0];
        }

        // Decodes an obfuscated string constant.
        private static char[] stringToChars(final String original) {
            char[] chars = original.toCharArray();
            if (chars.length == 1)
                chars[0] = (char) (chars[0] ^ 0x49);
            return chars;
        }

        private static String charsToString(final char[] chars) {
            for (int i = 0, length = chars.length; i < length; i++) {
                final char chr = chars[i];
                final char cipher;
                switch (i % 5) {
                    case 0:
                        cipher = 114;
                        break;
                    case 1:
                        cipher = 78;
                        break;
                    case 2:
                        cipher = 7;
                        break;
                    case 3:
                        cipher = 103;
                        break;
                    default:
                        cipher = 73;
                        break;
                }
                chars[i] = (char) (chr ^ cipher);
            }
            return new String(chars).intern();
        }

        private static final String[] strings = new String[2];

        static {
            strings[0] = charsToString(stringToChars(""));
            strings[1] = charsToString(stringToChars(""));
        }
    }
}
