/*
 * Drives an FTP session over two FtpConnection objects: a control link for commands and replies,
 * and a data link opened for each transfer or listing. login connects the control link and wraps
 * its streams in a reader and writer. It then reads the greeting, sends credentials, picks a
 * listing parser and caches the working directory. Every command goes out through writeCommand;
 * readReply stores the whole reply in lastResponse, which callers parse right away for reply
 * codes, sizes, dates, names and passive addresses. Transfers call openDataConnection before the
 * real command, copy through copyData with progress events, then close the data link and read the
 * pending reply.
 */
package com.elrorio.inet.ftp2;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;
import com.elrorio.util.regex.RegexFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.activation.MimeType;
import javax.activation.MimetypesFileTypeMap;

public class FtpClient extends BaseFtpClient {

    private static final String emptyDelimiterA = "";

    private static final String emptyDelimiterB = "";

    private static final String emptyDelimiterC = "";

    private static final String emptyDelimiterD = "";

    private static final String emptyLocalHost = "";

    /**
     * Appended to every command written and to every reply line collected, and used as the
     * network-side line ending in text copies; it is assigned in the static initializer.
     */
    private static final String lineSeparator;

    private static final int defaultFlag = 0;

    /**
     * Parser shared by all instances and used only by listFilesMatching; the per-owner parser
     * chosen in configureParser is used by listEntries instead.
     */
    private static final FileListParser listParser;

    /**
     * Builds the matcher for listFilesMatching when the caller gives a pattern that
     * StringTools.isValidString accepts.
     */
    private static final RegexFactory regexFactory;

    /**
     * When true, openDataConnection asks the server for an address and connects out to it. A
     * failed passive request sets it to false, and it stays false until setPassive is called.
     */
    private boolean passive = true;

    /**
     * Whole text of the latest reply, each line ending in lineSeparator. Most methods parse it
     * right after their command, so any command sent in between replaces what they need.
     */
    private String lastResponse = "";

    /**
     * Mode sent by setTransferType; copyData treats 2 as a plain byte copy and any other value, 0
     * included, as a line-translating text copy. Starts at 2.
     */
    private int transferType = 2;

    private int retryCount = 0;

    /**
     * Bounds handed to dataConnection.listen in active mode. The setters keep start <= end, so
     * from 0 and 0, setPortRangeStart(5000) throws until the end has been raised first.
     */
    private int portRangeStart = 0;

    private int portRangeEnd = 0;

    private FtpConnection controlConnection;

    private FtpConnection dataConnection;

    /**
     * Created by openStreams once the control link is up and set back to null by
     * closeControlConnection; writeCommand, readReply and readMultiLine use them.
     */
    private BufferedReader controlReader;

    private BufferedWriter controlWriter;

    /**
     * Data host remembered after a passive connect to the advertised address failed; later passive
     * connects use it directly, and login clears it.
     */
    private String overrideHost;

    /**
     * Working directory cached from the server on login and after each directory change, and
     * passed into file and directory events.
     */
    private String currentDirectory;

    /**
     * In passive mode, true sends the transfer command after the data socket connects, and false
     * sends it before connecting.
     */
    private boolean portBeforeTransfer = true;

    /**
     * When set, the host parts of a passive address come from this string and only the two port
     * parts come from the server reply.
     */
    private String customHostFormat = null;

    /**
     * Switches to the alternate passive command and reply format, where the reply carries only a
     * port and the host parts come from the control socket's peer address.
     */
    private boolean extendedAddressing = false;

    /**
     * Makes retrieveFile rethrow a failed size lookup instead of going on with a length of -1.
     */
    private boolean failOnError = false;

    /**
     * Read at login to decide whether the data connection gets keep-alive, which also depends on
     * the server listing the feature.
     */
    private boolean keepAlive = false;

    /**
     * Command words, error texts and other constants, looked up by index throughout the class;
     * each entry is known here only by its index.
     */
    static final String[] messages;

    static {
        // Every entry comes from decodeString, so the array is complete before any instance
        // exists.
        String[] s = new String[59];
        lineSeparator = decodeString(toCharArray(""));
        s[0] = decodeString(toCharArray(""));
        s[1] = decodeString(toCharArray(""));
        s[2] = decodeString(toCharArray(""));
        s[3] = decodeString(toCharArray(""));
        s[4] = decodeString(toCharArray(""));
        s[5] = decodeString(toCharArray(""));
        s[6] = decodeString(toCharArray(""));
        s[7] = decodeString(toCharArray(""));
        s[8] = decodeString(toCharArray(""));
        s[9] = decodeString(toCharArray(""));
        s[10] = decodeString(toCharArray(""));
        s[11] = decodeString(toCharArray(""));
        s[12] = decodeString(toCharArray(""));
        s[13] = decodeString(toCharArray(""));
        s[14] = decodeString(toCharArray(""));
        s[15] = decodeString(toCharArray(""));
        s[16] = decodeString(toCharArray(""));
        s[17] = decodeString(toCharArray(""));
        s[18] = decodeString(toCharArray(""));
        s[19] = decodeString(toCharArray(""));
        s[20] = decodeString(toCharArray(""));
        s[21] = decodeString(toCharArray(""));
        s[22] = decodeString(toCharArray(""));
        s[23] = decodeString(toCharArray(""));
        s[24] = decodeString(toCharArray(""));
        s[25] = decodeString(toCharArray(""));
        s[26] = decodeString(toCharArray(""));
        s[27] = decodeString(toCharArray(""));
        s[28] = decodeString(toCharArray(""));
        s[29] = decodeString(toCharArray(""));
        s[30] = decodeString(toCharArray(""));
        s[31] = decodeString(toCharArray(""));
        s[32] = decodeString(toCharArray(""));
        s[33] = decodeString(toCharArray(""));
        s[34] = decodeString(toCharArray(""));
        s[35] = decodeString(toCharArray(""));
        s[36] = decodeString(toCharArray(""));
        s[37] = decodeString(toCharArray(""));
        s[38] = decodeString(toCharArray(""));
        s[39] = decodeString(toCharArray(""));
        s[40] = decodeString(toCharArray(""));
        s[41] = decodeString(toCharArray(""));
        s[42] = decodeString(toCharArray(""));
        s[43] = decodeString(toCharArray(""));
        s[44] = decodeString(toCharArray(""));
        s[45] = decodeString(toCharArray(""));
        s[46] = decodeString(toCharArray(""));
        s[47] = decodeString(toCharArray(""));
        s[48] = decodeString(toCharArray(""));
        s[49] = decodeString(toCharArray(""));
        s[50] = decodeString(toCharArray(""));
        s[51] = decodeString(toCharArray(""));
        s[52] = decodeString(toCharArray(""));
        s[53] = decodeString(toCharArray(""));
        s[54] = decodeString(toCharArray(""));
        s[55] = decodeString(toCharArray(""));
        s[56] = decodeString(toCharArray(""));
        s[57] = decodeString(toCharArray(""));
        s[58] = decodeString(toCharArray(""));
        messages = s;
        // The shared parser and regex factory are created after the strings, in the same class
        // initialization.
        listParser = new FtpListingParser();
        regexFactory = new Perl5RegexFactory();
    }

    /**
     * Uses port 21 and socket-backed connections. Passive host lookup, extended addressing and
     * active mode cast these to SocketFtpConnection.
     */
    public FtpClient() {
        port = 21;
        controlConnection = new SocketFtpConnection();
        dataConnection = new SocketFtpConnection();
    }

    /**
     * Lets callers supply both links. Passive mode, extended addressing and active mode still cast
     * them to SocketFtpConnection, so other classes work only where those casts are not reached.
     */
    public FtpClient(FtpConnection controlConnection, FtpConnection dataConnection) {
        port = 21;
        this.controlConnection = controlConnection;
        this.dataConnection = dataConnection;
    }

    public String getResponse() {
        return lastResponse;
    }

    @Override
    public synchronized void connect() throws FtpException {
        // Same as login(true), so credentials are sent and a listing parser is chosen.
        login(true);
    }

    @Override
    public synchronized void login(boolean automatic) throws FtpException {
        // Cleared so a new session does not reuse a data host learned during an earlier one.
        overrideHost = null;
        // checkConnected sends a status probe on an open link; if the session still answers, it is
        // torn down before reconnecting.
        if (checkConnected()) {
            disconnect();
        }
        // Without a key store a plain connect is made; with one, the overload that also takes the
        // trust store, both passwords and the protocol is used.
        if (keyStore == null) {
            controlConnection.connect(host, port, localAddress, localPort);
        } else {
            controlConnection.connect(host,
                                port,
                                localAddress,
                                localPort,
                                keyStore,
                                keyStorePassword,
                                trustStore,
                                trustStorePassword,
                                protocol);
        }
        fireEvent(new FtpConnectedEvent(this, host));

        // Must come before readResponse, because the reader that reads the greeting is created
        // here.
        openStreams();
        // Reads the greeting and throws on an error reply; when the reply has the prefix that
        // hasError tests, one more reply is read as well.
        readResponse();
        if (hasError()) {
            readResponse();
        }
        if (automatic) {
            // With automatic false no USER-style exchange happens here, and the caller must call
            // configureParser later.
            configureParser();
        }
        // A failed directory lookup is ignored, leaving currentDirectory as it was (null on the
        // first login).
        try {
            currentDirectory = getCurrentDirectory();
        } catch (Exception ex) {
        }
        // sendNoopIfSupported queries the server's features, so keep-alive costs an extra exchange
        // at login.
        if (keepAlive) {
            sendNoopIfSupported();
        } else {
            dataConnection.setKeepAlive(false);
        }
    }

    @Override
    public synchronized void configureParser() throws FtpException {
        // Credential failures propagate before any parser is chosen or the mode command is sent.
        sendCredentials();
        // Only when the owner has no parser: the second whitespace token of the reply to
        // messages[34] is compared, ignoring case, with four names, and FtpListingParser is the
        // fallback. Any failure, including a one-token reply, leaves the owner's parser unset.
        if (owner.getListParser() == null) {
            try {
                String s = sendCommand(messages[34]);
                StringTokenizer st = new StringTokenizer(s);
                // Skips the reply code so the next token is the system name.
                st.nextToken();
                String type = st.nextToken();
                if (type.equalsIgnoreCase(messages[53])) {
                    owner.setListParser(new FtpListingParser());
                } else if (type.equalsIgnoreCase(messages[54])) {
                    owner.setListParser(new WindowsListParser());
                } else if (type.equalsIgnoreCase(messages[55])) {
                    owner.setListParser(new MacListParser());
                } else if (type.equalsIgnoreCase(messages[56])) {
                    owner.setListParser(new VmsListParser());
                } else {
                    owner.setListParser(new FtpListingParser());
                }
            } catch (Exception ex) {
            }
        }
        // Sends the same command that setTransferType sends for mode 2, which matches the field's
        // starting value of 2.
        sendCommandAndWait(messages[27]);
    }

    @Override
    public synchronized void disconnect() {
        // The data link closes first; the disconnect event fires only if the control link was
        // still open.
        if (dataConnection.isConnected()) {
            dataConnection.close();
        }
        if (controlConnection.isConnected()) {
            closeControlConnection();
            fireEvent(new FtpDisconnectedEvent(this, host));
        }
    }

    @Override
    public synchronized boolean checkConnected() {
        // The result is true only when the socket is open and the status probe either succeeds or
        // fails with a message that has the fixed prefix. An open socket whose probe fails
        // otherwise fires a connection-lost event on the owner.
        boolean socketConnected = controlConnection.isConnected();
        boolean serverConnected = false;
        if (socketConnected) {
            try {
                getStatus();
                serverConnected = true;
            } catch (FtpException ex) {
                if (ex.getMessage().startsWith("")) {
                    serverConnected = true;
                }
            }
        }
        if (socketConnected && !serverConnected) {
            fireEvent(new FtpConnectionLostEvent(owner, host));
        }
        return socketConnected && serverConnected;
    }

    @Override
    public synchronized String sendLine(String line) throws FtpException {
        // Uses readReply, which does not throw on an error reply, so raw lines return whatever the
        // server answered.
        writeCommand(line);
        readReply();
        if (hasError()) {
            readReply();
        }
        return lastResponse;
    }

    @Override
    public synchronized String sendCommand(String command) throws FtpException {
        // Throws on an error reply; when the reply has hasError's prefix, a second reply is read
        // and returned.
        sendCommandAndWait(command);
        if (hasError()) {
            readResponse();
        }
        return lastResponse;
    }

    @Override
    public boolean supportsFeature(String feature) {
        boolean supported = false;
        // Prefix match on trimmed text: feature "AB" matches a listed entry " ABC ". Any
        // FtpException while fetching features yields false.
        String feat = feature.trim();
        try {
            Vector features = getFeatures();
            for (int i = 0; i < features.size(); i++) {
                if (((String) features.elementAt(i)).trim().startsWith(feat)) return true;
            }
            return supported;
        } catch (FtpException fex) {
            return false;
        }
    }

    @Override
    public synchronized OutputStream openOutputStream(String remoteName, boolean append, long offset) throws FtpException {
        // A null name fails at once with messages[33]. The command prefix is messages[44] for
        // append and messages[47] otherwise.
        Assert.notNull(remoteName, messages[33]);
        if (offset <= 0L) {
            openDataConnection((append ? messages[44] : messages[47]) + remoteName);
        } else {
            // With a positive offset, the restart command messages[31] plus the offset opens the
            // data link and the store command follows as a separate exchange. This method neither
            // closes the link nor reads the completion reply.
            openDataConnection(messages[31] + offset);
            sendCommandAndWait(messages[47] + remoteName);
        }
        return new FtpOutputStream(this, dataConnection);
    }

    @Override
    public synchronized String storeFile(InputStream inputStream, String remoteName) throws FtpException {
        // Always asks for a server-chosen name, with no offset and a length of 0.
        return transfer(inputStream, remoteName, false, 0L, 0L, true);
    }

    /**
     * For "a/b/c.txt" the scan starts at 8 and stops at 4, because the character before it is '/',
     * so it returns "c.txt". Without a slash the loop stops at 0 and the whole string is returned;
     * the input must be non-empty.
     */
    private synchronized String getFileName(String input) {
        int begin;
        // step back until the character before the position is a '/'
        for (begin = input.length() - 1; begin > 0 && input.charAt(begin - 1) != 47; begin--) {
        }
        return input.substring(begin, input.length());
    }

    /**
     * Finds the first whitespace token in the reply that contains the path's file name, and
     * otherwise takes the last token. With a null path the last token is used, and with a null
     * reply the result is "". With path "dir/a.txt" and reply "150 x a.txt.1", the token "a.txt.1"
     * is chosen.
     */
    private synchronized String findNameToken(String input, String path) {
        String uniqueName = "";
        if (path != null && input != null) {
            String searchName = getFileName(path);
            StringTokenizer st = new StringTokenizer(input);
            while (st.hasMoreElements()) {
                String token = (String) st.nextElement();
                if (token.indexOf(searchName) != -1) {
                    uniqueName = token;
                    break;
                }
            }
            if (uniqueName.equals("")) {
                st = new StringTokenizer(input);
                while (st.hasMoreElements()) {
                    uniqueName = (String) st.nextElement();
                }
            }
        } else if (path == null && input != null) {
            StringTokenizer st = new StringTokenizer(input);
            while (st.hasMoreElements()) {
                uniqueName = (String) st.nextElement();
            }
        }
        if (uniqueName.endsWith("")) {
            uniqueName = uniqueName.substring(0, uniqueName.length() - 1);
        }
        return uniqueName;
    }

    @Override
    public synchronized String transfer(InputStream inputStream, String remoteName, boolean append, long offset, long length, boolean unique) throws FtpException {
        String uniqueName = "";
        openStreams0(inputStream, offset);
        // Chooses the mode from fileName's MIME type before any command is sent.
        if (autoTransferType) {
            adjustTransferType();
        }
        try {
            // messages[45] carries a suggested name and messages[46] is sent alone. The chosen
            // name is then taken from lastResponse, which at that point holds the reply to this
            // command.
            if (unique) {
                if (remoteName != null) {
                    openDataConnection(messages[45] + remoteName);
                } else {
                    openDataConnection(messages[46]);
                }
                uniqueName = findNameToken(lastResponse, remoteName);
            } else if (offset <= 0L) {
                openDataConnection((append ? messages[44] : messages[47]) + remoteName);
            } else {
                openDataConnection(messages[31] + offset);
                sendCommandAndWait(messages[47] + remoteName);
            }
            OutputStream outputStream = dataConnection.getOutputStream();
            long start = System.currentTimeMillis();
            // The offset becomes the starting count and no input is skipped here, so an offset of
            // 100 followed by 50 bytes copied reports 150.
            long bytesTransferred = copyData(inputStream, outputStream, 0, offset, length);
            long totalTransferTime = System.currentTimeMillis() - start;
            // With no remote name, the event carries the name parsed from the server reply.
            if (remoteName == null) {
                fireEvent(new FtpUploadEvent(owner, uniqueName, currentDirectory, bytesTransferred, totalTransferTime));
            } else {
                fireEvent(new FtpUploadEvent(owner, remoteName, currentDirectory, bytesTransferred, totalTransferTime));
            }
        } finally {
            // The data link closes even when copying fails. When the last reply has hasError's
            // prefix, one more reply is read without an error check.
            dataConnection.close();
            if (hasError()) {
                readReply();
            }
        }
        // Stays "" unless a server-chosen name was requested.
        return uniqueName;
    }

    @Override
    public synchronized InputStream openInputStream(String remoteName, long offset) throws FtpException {
        // Same restart-then-command order as openOutputStream. The returned stream owns the open
        // data link, and no completion reply is read here.
        Assert.notNull(remoteName, messages[33]);
        if (offset <= 0L) {
            openDataConnection(messages[32] + remoteName);
        } else {
            openDataConnection(messages[31] + offset);
            sendCommandAndWait(messages[32] + remoteName);
        }
        return new FtpInputStream(this, dataConnection);
    }

    @Override
    public synchronized void retrieveFile(OutputStream outputStream, String remoteName, long offset) throws FtpException {
        // -1 marks an unknown total in progress events when the size lookup fails and failOnError
        // is off.
        long length = -1L;
        try {
            length = getSize(remoteName);
        } catch (FtpException fex) {
            if (failOnError) {
                throw fex;
            }
        }
        if (autoTransferType) {
            adjustTransferType();
        }
        try {
            if (offset <= 0L) {
                openDataConnection(messages[32] + remoteName);
            } else {
                openDataConnection(messages[31] + offset);
                sendCommandAndWait(messages[32] + remoteName);
            }
            InputStream inputStream = dataConnection.getInputStream();
            long start = System.currentTimeMillis();
            // Mode 1 makes copyAscii map network line endings to the local ones.
            long bytesTransferred = copyData(inputStream, outputStream, 1, offset, length);
            long totalTransferTime = System.currentTimeMillis() - start;
            fireEvent(new FtpDownloadEvent(owner, remoteName, currentDirectory, bytesTransferred, totalTransferTime));
        } finally {
            dataConnection.close();
            // Unlike transfer, this reads the trailing reply with readResponse, so an error reply
            // throws from the finally block.
            if (hasError()) {
                readResponse();
            }
        }
    }

    @Override
    public synchronized long getSize(String remoteName) throws FtpException {
        // Parses the second token as a long, so a reply "nnn 1024" gives 1024. A non-numeric token
        // raises messages[18], and a one-token reply makes the tokenizer throw
        // NoSuchElementException.
        sendCommandAndWait(messages[17] + remoteName);
        StringTokenizer st = new StringTokenizer(lastResponse);
        st.nextToken();
        String sizeValue = st.nextToken();
        try {
            return Long.parseLong(sizeValue);
        } catch (NumberFormatException ex) {
            throw new FtpException(messages[18] + sizeValue);
        }
    }

    @Override
    public synchronized Date getModifiedDate(String remoteName) throws FtpException {
        // Reads the second token with pattern messages[3] in zone messages[2]. setModifiedDate
        // sends the same command word with the date placed before the name, so the argument form
        // decides between read and write.
        sendCommandAndWait(messages[1] + remoteName);
        StringTokenizer st = new StringTokenizer(lastResponse);
        st.nextToken();
        String dateValue = st.nextToken();
        SimpleDateFormat sdf = new SimpleDateFormat(messages[3]);
        sdf.setTimeZone(TimeZone.getTimeZone(messages[2]));
        try {
            return sdf.parse(dateValue);
        } catch (ParseException ex) {
            throw new FtpException(messages[58] + dateValue);
        }
    }

    @Override
    public synchronized void setCreatedDate(String remoteName, Date date) throws FtpException {
        // Formats in the JVM default zone, whereas setModifiedDate uses the zone from messages[2].
        SimpleDateFormat sdf = new SimpleDateFormat(messages[3]);
        String dateValue = sdf.format(date);
        sendCommandAndWait(messages[12] + dateValue + " " + remoteName);
    }

    @Override
    public synchronized void setAccessedDate(String remoteName, Date date) throws FtpException {
        SimpleDateFormat sdf = new SimpleDateFormat(messages[3]);
        String dateValue = sdf.format(date);
        sendCommandAndWait(messages[15] + dateValue + " " + remoteName);
    }

    @Override
    public synchronized void setModifiedDate(String remoteName, Date date) throws FtpException {
        // Uses the same pattern and zone that getModifiedDate parses with, so a value written here
        // reads back unchanged.
        TimeZone tz = TimeZone.getTimeZone(messages[2]);
        SimpleDateFormat sdf = new SimpleDateFormat(messages[3]);
        sdf.setTimeZone(tz);
        sendCommandAndWait(messages[1] + sdf.format(date) + " " + remoteName);
    }

    @Override
    public synchronized void deleteFile(String remoteName) throws FtpException {
        // sendCommandAndWait throws on an error reply, so the event fires only after an accepted
        // delete.
        sendCommandAndWait(messages[48] + remoteName);
        fireEvent(new FtpDeleteFileEvent(this, remoteName, currentDirectory));
    }

    @Override
    public synchronized void renameFile(String oldName, String newName) throws FtpException {
        // Two commands in order; if the first is refused, the second is never sent and no event
        // fires.
        sendCommandAndWait(messages[6] + oldName);
        sendCommandAndWait(messages[5] + newName);
        fireEvent(new FtpRenameFileEvent(this, oldName, newName, currentDirectory));
    }

    @Override
    public synchronized String getText(String extra) throws FtpException {
        // A null or empty extra adds nothing; otherwise it follows after one space.
        String command = messages[19];
        command = command + (extra != null && extra.length() > 0 ? " " + extra : "");
        StringBuffer text = new StringBuffer();
        try {
            openDataConnection(command);
            InputStream is = dataConnection.getInputStream();
            InputStreamReader streamReader = openReader(is);
            BufferedReader reader = new BufferedReader(streamReader);
            String line = null;
            while ((line = ((String) reader.readLine())) != null) {
                // Lines are rejoined with lineSeparator, so the result uses that ending
                // throughout, including after the last line.
                text.append(line).append(lineSeparator);
            }
            return text.toString();
        } catch (IOException ex) {
            throw new FtpException(ex.getMessage(), ex);
        } finally {
            dataConnection.close();
            if (hasError()) {
                readReply();
            }
        }
    }

    @Override
    public synchronized Vector listEntries(String extra) throws FtpException {
        String command = messages[19];
        command = command + (extra != null && extra.length() > 0 ? " " + extra : "");
        try {
            openDataConnection(command);
            InputStream is = dataConnection.getInputStream();
            InputStreamReader streamReader = openReader(is);
            BufferedReader reader = new BufferedReader(streamReader);
            // Relies on the parser chosen by configureParser or set on the owner earlier.
            FileListParser parser = owner.getListParser();
            Vector vEntries = new Vector();
            for (Enumeration e = parser.parseEntries(reader); e.hasMoreElements(); ) {
                vEntries.addElement(e.nextElement());
            }
            // The event gets its own enumeration, so listeners do not consume the returned Vector.
            fireEvent(new FtpListingEvent(owner, vEntries.elements()));
            return vEntries;
        } catch (IOException ex) {
            throw new FtpException(ex.getMessage(), ex);
        } finally {
            dataConnection.close();
            if (hasError()) {
                readReply();
            }
        }
    }

    @Override
    public FtpListingEntry listDetails(String pathname) throws FtpException {
        // Runs through FtpListCommand with a listener wrapping this client, and takes no lock of
        // its own here.
        FtpListCommand listCommand = new FtpListCommand();
        listCommand.setPath(pathname);
        listCommand.setListener(new FtpClientListener(this));
        return listCommand.execute();
    }

    @Override
    public Vector listFilesMatching(String path, String match) throws FtpException {
        // A null or invalid pattern gives a PositiveRegex; a bad pattern from the factory becomes
        // an FtpException.
        Regex regex = createRegex(match);
        try {
            openDataConnection(messages[30] + path);
            InputStream is = dataConnection.getInputStream();
            InputStreamReader streamReader = openReader(is);
            BufferedReader reader = new BufferedReader(streamReader);
            Vector vEntries = new Vector();
            // Uses the static FtpListingParser whatever parser the owner has, and keeps only
            // entries whose name matches.
            for (Enumeration e = listParser.parseEntries(reader); e.hasMoreElements(); ) {
                FtpListingEntry entry = (FtpListingEntry) e.nextElement();
                if (regex.matches(entry.getName())) {
                    vEntries.addElement(entry);
                }
            }
            fireEvent(new FtpListingEvent(owner, vEntries.elements()));
            return vEntries;
        } catch (IOException ex) {
            throw new FtpException(ex.getMessage(), ex);
        } finally {
            dataConnection.close();
            if (hasError()) {
                readReply();
            }
        }
    }

    @Override
    public Vector listFiles(String path) throws FtpException {
        // A null pattern makes createRegex fall back to PositiveRegex.
        return listFilesMatching(path, (String) null);
    }

    @Override
    public Vector getFeatures() throws FtpException {
        FtpFeatureCommand featureCommand = new FtpFeatureCommand();
        featureCommand.setListener(new FtpClientListener(this));
        // Wraps the returned array; supportsFeature casts each element to String.
        return new Vector(Arrays.asList(featureCommand.execute()));
    }

    @Override
    public synchronized Vector listNames(String extra) throws FtpException {
        // Returns each raw line of the name listing as it arrives, with no parsing and no listing
        // event.
        String command = messages[29];
        command = command + (extra != null && extra.length() > 0 ? " " + extra : "");
        try {
            openDataConnection(command);
            InputStream input = dataConnection.getInputStream();
            InputStreamReader streamReader = openReader(input);
            BufferedReader reader = new BufferedReader(streamReader);
            Vector vEntries = new Vector();
            String line = null;
            while ((line = ((String) reader.readLine())) != null) {
                vEntries.addElement(line);
            }
            return vEntries;
        } catch (IOException ioe) {
            throw new FtpException(ioe.getMessage(), ioe);
        } finally {
            dataConnection.close();
            if (hasError()) {
                readReply();
            }
        }
    }

    @Override
    public synchronized String getCurrentDirectory() throws FtpException {
        // The reply text between the fixed delimiters is returned; if it cannot be cut out,
        // messages[50] wraps the cause.
        sendCommandAndWait(messages[49]);
        try {
            return lastResponse.substring(lastResponse.indexOf("") + 1, lastResponse.lastIndexOf(""));
        } catch (Exception ex) {
            throw new FtpException(messages[50], ex);
        }
    }

    @Override
    public synchronized void changeDirectory(String remoteDirectory) throws FtpException {
        // Re-reads the directory so the cache and the event hold the server's resolved path rather
        // than the argument.
        sendCommandAndWait(messages[13] + remoteDirectory);
        currentDirectory = getCurrentDirectory();
        fireEvent(new FtpChangeDirEvent(this, currentDirectory));
    }

    @Override
    public synchronized void changeToParentDirectory() throws FtpException {
        sendCommandAndWait(messages[16]);
        currentDirectory = getCurrentDirectory();
        fireEvent(new FtpChangeDirEvent(this, currentDirectory));
    }

    @Override
    public synchronized void setFailOnError(boolean failOnError) {
        this.failOnError = failOnError;
    }

    @Override
    public synchronized boolean isFailOnError() {
        return failOnError;
    }

    @Override
    public synchronized void makeDirectory(String remoteDirectory) throws FtpException {
        // The event carries the name as given, together with the directory it was created in.
        sendCommandAndWait(messages[0] + remoteDirectory);
        fireEvent(new FtpCreateDirEvent(this, remoteDirectory, currentDirectory));
    }

    @Override
    public synchronized void deleteEntry(String remoteName, boolean directory) throws FtpException {
        // Directories go to removeDirectory; other entries use messages[37], a different command
        // from deleteFile's messages[48].
        if (directory) {
            removeDirectory(remoteName);
        } else {
            sendCommandAndWait(messages[37] + remoteName);
            fireEvent(new FtpDeleteEntryEvent(this, remoteName, currentDirectory));
        }
    }

    @Override
    public synchronized String getServerType() throws FtpException {
        sendCommandAndWait(messages[34]);
        // Returns the text after the first space, trimmed: "nnn X Y" gives "X Y".
        return lastResponse.substring(lastResponse.indexOf(" ")).trim();
    }

    @Override
    public synchronized String getStatus() throws FtpException {
        // Also serves as the liveness probe in checkConnected.
        sendCommandAndWait(messages[4]);
        return lastResponse;
    }

    @Override
    public synchronized int getTransferType() {
        // Reports 0 whenever automatic selection is on, whatever mode was last stored.
        if (autoTransferType) return 0; else return transferType;
    }

    @Override
    public synchronized void setExtendedAddressing(boolean extendedAddressing) {
        this.extendedAddressing = extendedAddressing;
    }

    @Override
    public synchronized boolean isExtendedAddressing() {
        return extendedAddressing;
    }

    @Override
    public synchronized void setTransferType(int transferType) throws FtpException {
        // Mode 0 sends nothing but is stored, so copyData then does a text copy. Modes 1 and 2
        // send their command only when changing: from 2, setTransferType(1) sends messages[26],
        // and a second call sends nothing. Other values throw and leave the mode as it was.
        switch (transferType) {
            case 0:
                break;
            case 1:
                if (this.transferType != 1) {
                    sendCommandAndWait(messages[26]);
                }
                break;
            case 2:
                if (this.transferType != 2) {
                    sendCommandAndWait(messages[27]);
                }
                break;
            default:
                throw new FtpException(messages[28] + transferType);
        }
        this.transferType = transferType;
    }

    private synchronized void adjustTransferType() throws FtpException {
        // The type comes from fileName's extension via the JavaBeans Activation file-type map. A
        // type whose primary part equals messages[38] switches mode 2 to 1, and any other type
        // switches to 2 unless already there. A text type leaves a stored 0 in place, and every
        // failure is wrapped with messages[39].
        MimetypesFileTypeMap mftm = new MimetypesFileTypeMap();
        String type = mftm.getContentType(fileName);
        try {
            MimeType contentType = new MimeType(type);
            boolean isTextType = contentType.getPrimaryType().equals(messages[38]);
            if (isTextType && transferType == 2) {
                setTransferType(1);
            } else if (!isTextType && transferType != 2) {
                setTransferType(2);
            }
        } catch (Exception ex) {
            throw new FtpException(messages[39], ex);
        }
    }

    @Override
    public synchronized boolean isPassive() {
        return passive;
    }

    @Override
    public synchronized void setPassive(boolean passive) {
        this.passive = passive;
    }

    @Override
    public synchronized void setReadTimeout(int readTimeout) {
        // Timeouts apply to the data connection only; control-link reads are not limited here.
        dataConnection.setReadTimeout(readTimeout);
    }

    @Override
    public synchronized void setWriteTimeout(int writeTimeout) {
        dataConnection.setWriteTimeout(writeTimeout);
    }

    @Override
    public synchronized void setCustomHostFormat(String customHostFormat) throws FtpException {
        // Rejected formats raise messages[11] and keep the previous format.
        if (isValidHostFormat(customHostFormat)) {
            this.customHostFormat = customHostFormat;
        } else {
            throw new FtpException(messages[11]);
        }
    }

    @Override
    public synchronized void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    @Override
    public synchronized boolean isKeepAlive() {
        return keepAlive;
    }

    @Override
    public synchronized int getReplyCode() {
        try {
            // Parses the first three characters: "550 x" gives 550, and a shorter or non-numeric
            // reply gives -1 rather than throwing.
            return Integer.parseInt(lastResponse.substring(0, 3));
        } catch (Exception ex) {
            return -1;
        }
    }

    @Override
    public synchronized int getRetryCount() {
        return retryCount;
    }

    @Override
    public synchronized void setPortBeforeTransfer(boolean portBeforeTransfer) {
        this.portBeforeTransfer = portBeforeTransfer;
    }

    @Override
    public synchronized boolean isPortBeforeTransfer() {
        return portBeforeTransfer;
    }

    @Override
    public synchronized void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public synchronized int getPortRangeStart() {
        return portRangeStart;
    }

    @Override
    public synchronized int getPortRangeEnd() {
        return portRangeEnd;
    }

    @Override
    public synchronized void setPortRangeStart(int portRangeStart) {
        // Equal bounds are allowed; a start above the current end throws messages[8].
        if (portRangeStart > portRangeEnd) throw new IllegalArgumentException(messages[8]);
        this.portRangeStart = portRangeStart;
    }

    @Override
    public synchronized void setPortRangeEnd(int portRangeEnd) {
        if (portRangeEnd < portRangeStart) throw new IllegalArgumentException(messages[36]);
        this.portRangeEnd = portRangeEnd;
    }

    private synchronized void sendCredentials() throws FtpException {
        // The password follows only when the user reply code is not 230 and a password is set; an
        // account, if set, is sent last. Any error reply stops the sequence by throwing.
        sendCommandAndWait(messages[22] + username);
        int replyCode = -1;
        try {
            replyCode = getReplyCode();
        } catch (Exception ex) {
            throw new FtpException(messages[20] + lastResponse);
        }
        // reply code 230: logged in without a password
        if (replyCode != 230 && password != null) {
            sendCommandAndWait(messages[21] + password);
        }
        if (account != null) {
            sendCommandAndWait(messages[23] + account);
        }
    }

    @Override
    public synchronized void sendSiteCommand(String site, String command) throws FtpException {
        // Builds one line from messages[52], the site, messages[51] and the command, and throws on
        // an error reply.
        sendCommandAndWait(messages[52] + site + messages[51] + "" + command + "");
    }

    private void closeControlConnection() {
        try {
            // The closing command's failure is ignored so the socket is always closed.
            sendCommandAndWait(messages[25]);
        } catch (Exception ex) {
        }
        controlConnection.close();
        // Nulling the streams means a new session needs openStreams again, which login does.
        controlReader = null;
        controlWriter = null;
    }

    public void writeCommand(String command) throws FtpException {
        // requireConnected throws messages[14] before anything is sent. The command event fires
        // before the write, so listeners see commands whose write later fails.
        requireConnected();
        fireEvent(new FtpCommandEvent(owner, command));
        try {
            // Flushed at once because the buffered writer would otherwise hold the command while
            // the reader waits for its reply.
            controlWriter.write(command + lineSeparator);
            controlWriter.flush();
            trace(command);
        } catch (IOException ex) {
            throw new FtpIOException(ex.getMessage(), ex);
        }
    }

    private void sendCommandAndWait(String command) throws FtpException {
        writeCommand(command);
        readResponse();
    }

    /**
     * Checks the feature list (itself a command exchange), then sends messages[57] and reads the
     * reply without an error check before enabling keep-alive on the data link.
     */
    private void sendNoopIfSupported() throws FtpException {
        if (supportsFeature(messages[57])) {
            writeCommand(messages[57]);
            readReply();
            dataConnection.setKeepAlive(true);
        } else {
            dataConnection.setKeepAlive(false);
        }
    }

    private void readResponse() throws FtpException {
        readReply();
        // Error replies are those with either of the two prefixes that isErrorReply tests, and
        // their full text becomes the exception message.
        if (isErrorReply()) {
            throw new FtpException(lastResponse);
        }
    }

    @Override
    public void readReply() throws FtpException {
        // Reset first, so an IOException or end of stream leaves lastResponse as "", and
        // getReplyCode then returns -1.
        lastResponse = "";
        String line = null;
        StringBuffer reply = new StringBuffer();
        try {
            line = controlReader.readLine();
            // skip blank lines preceding the reply
            if (line != null && line.trim().equals("")) {
                while (true) {
                    line = controlReader.readLine();
                    if (line.equals("")) continue;
                    break;
                }
            }
            trace(line);
            if (line != null) {
                reply.append(line).append(lineSeparator);
            }
            // A dash in the fourth position, as in "220-Hello", starts a reply that continues
            // until a line beginning "220 ".
            if (isMultiLineReply(line)) {
                readMultiLine(reply);
            }
        } catch (IOException ex) {
            throw new FtpIOException(ex.getMessage(), ex);
        }
        lastResponse = reply.toString();
        fireEvent(new FtpResponseEvent(owner, lastResponse));
    }

    private void openStreams() throws FtpException {
        try {
            InputStream is = controlConnection.getInputStream();
            OutputStream os = controlConnection.getOutputStream();
            // A null charset uses the platform default for both directions; an unknown charset
            // name raises FtpException.
            if (charset != null) {
                controlReader = new BufferedReader(new InputStreamReader(is, charset));
                controlWriter = new BufferedWriter(new OutputStreamWriter(os, charset));
            } else {
                controlReader = new BufferedReader(new InputStreamReader(is));
                controlWriter = new BufferedWriter(new OutputStreamWriter(os));
            }
        } catch (UnsupportedEncodingException ex) {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    private long copyData(InputStream inputStream, OutputStream outputStream, int mode, long offset, long length) throws FtpException {
        // Mode 0 is the upload direction and 1 the download direction, as passed by transfer and
        // retrieveFile; transferType 2 selects the byte copy.
        BufferedInputStream input = new BufferedInputStream(inputStream);
        BufferedOutputStream output = new BufferedOutputStream(outputStream);
        try {
            return transferType == 2 ? copyBinary(input, output, mode, offset, length) : copyAscii(input, output, mode, offset, length);
        } catch (IOException ex) {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    /**
     * bytesTransferred starts at the caller's offset. Each chunk is flushed right away and
     * reported when progress is on, and cancellation is checked after a read, so that chunk is not
     * written.
     */
    private long copyBinary(BufferedInputStream input, BufferedOutputStream output, int mode, long bytesTransferred, long length) throws IOException {
        byte[] buf = new byte[bufferSize];
        int read = 0;
        while ((read = input.read(buf)) != -1) {
            if (cancelled) break;
            output.write(buf, 0, read);
            output.flush();
            bytesTransferred += read;
            if (isProgressEnabled()) fireEvent(new FtpProgressEvent(owner, fileName, localPath, mode, bytesTransferred, length));
        }
        return bytesTransferred;
    }

    // Copies text, translating line separators and charsets between local and network form.
    private long copyAscii(BufferedInputStream input, BufferedOutputStream output, int mode, long bytesTransferred, long length) throws IOException, FtpException {
        java.util.Properties systemProperties = System.getProperties();
        // The local line separator comes from the system property named by messages[24]; mode 0
        // maps it to lineSeparator, and mode 1 does the reverse.
        String systemSeparator = systemProperties.getProperty(messages[24]);
        byte[] localLineSeparator = null;
        byte[] rnLineSeparator = null;
        if (mode == 0) {
            localLineSeparator = systemSeparator.getBytes();
            rnLineSeparator = lineSeparator.getBytes();
        } else {
            localLineSeparator = lineSeparator.getBytes();
            rnLineSeparator = systemSeparator.getBytes();
        }
        // Counts how many leading bytes of the separator have matched so far, since a separator
        // may be split across two reads.
        int separatorCount = 0;
        long flag = bytesTransferred + (long) bufferSize;
        byte[] buf = new byte[bufferSize];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int read = 0;
        while ((read = input.read(buf)) != -1) {
            if (cancelled) break;
            for (int i = 0; i < read; i++) {
                // With a two-byte separator AB mapped to C, input xABy yields xCy; input xAy
                // yields xAy, because the partial match is written back out when y breaks it.
                if (buf[i] == localLineSeparator[separatorCount]) {
                    separatorCount++;
                    if (separatorCount == localLineSeparator.length) {
                        baos.write(rnLineSeparator);
                        // Counts output bytes, so replacing a two-byte separator with one byte
                        // adds 1.
                        bytesTransferred += (long) rnLineSeparator.length;
                        separatorCount = 0;
                    }
                } else {
                    if (separatorCount > 0) {
                        baos.write(localLineSeparator, 0, separatorCount);
                        bytesTransferred += (long) separatorCount;
                        separatorCount = 0;
                    } else if (mode == 0) buf[i] = (byte) convertCharset(buf[i], getSourceCharset(), getTargetCharset()); else buf[i] = (byte) convertCharset(buf[i], getTargetCharset(), getSourceCharset());
                    baos.write(buf[i]);
                    bytesTransferred++;
                }
            }
            // Output is buffered in memory and written once the count passes the threshold set one
            // buffer size ahead.
            if (bytesTransferred >= flag) {
                byte[] available = baos.toByteArray();
                output.write(available);
                output.flush();
                baos.reset();
                if (isProgressEnabled()) {
                    fireEvent(new FtpProgressEvent(owner, fileName, localPath, mode, bytesTransferred, length));
                    flag = bytesTransferred + (long) bufferSize;
                }
            }
        }
        // Whatever is still buffered after end of input or cancellation is written, and a final
        // progress event fires even when progress is off.
        byte[] remaining = baos.toByteArray();
        if (remaining != null && remaining.length > 0) {
            output.write(remaining);
            baos.reset();
        }
        output.flush();
        fireEvent(new FtpProgressEvent(owner, fileName, localPath, mode, bytesTransferred, length));
        return bytesTransferred;
    }

    public InputStream getDataInputStream() throws FtpException {
        // Exposes the data link's stream for callers that read it directly after
        // openDataConnection.
        return dataConnection.getInputStream();
    }

    public void openDataConnection(String command) throws FtpException {
        // After a failed passive request the method switches to active and calls itself; the later
        // passive check then skips the passive steps.
        if (passive) {
            try {
                sendPassiveCommand();
            } catch (FtpException ftpex) {
                passive = false;
                openDataConnection(command);
            }
            if (passive) {
                // Host choice, in order: a remembered override host, then parts built from the
                // reply or the custom format, then the control peer.
                String[] part = parseAddress(lastResponse);
                String controlHost = ((SocketFtpConnection) controlConnection).getSocket().getInetAddress().getHostAddress();
                String dataHost;
                if (overrideHost != null) {
                    dataHost = overrideHost;
                } else if (extendedAddressing || StringTools.isValidString(customHostFormat)) {
                    dataHost = buildHost(part);
                } else {
                    // the data connection goes to the host of the control connection
                    dataHost = controlHost;
                }
                if (!portBeforeTransfer) {
                    sendCommandAndWait(command);
                }
                // The port comes from parsePort, so with parts 19 and 136 the connect goes to
                // 19*256+136 = 5000.
                try {
                    if (keyStore == null) {
                        dataConnection.connect(dataHost, parsePort(part), localAddress, localPort);
                    } else {
                        dataConnection.connect(dataHost, parsePort(part), localAddress, localPort, keyStore, keyStorePassword, trustStore, trustStorePassword, protocol);
                    }
                } catch (Exception ex) {
                    // retry with the control connection's address when the advertised one is unreachable
                    if (controlHost.equals(dataHost)) {
                        throw new FtpException(messages[42] + dataHost, ex);
                    } else {
                        // Later transfers go straight to the control host. This retry uses the
                        // plain connect even when a key store is set.
                        overrideHost = controlHost;
                        trace(messages[42] + dataHost + messages[41] + controlHost);
                        dataConnection.connect(controlHost, parsePort(part), localAddress, localPort);
                    }
                }
                if (portBeforeTransfer) {
                    sendCommandAndWait(command);
                }
            }
        } else {
            // Active mode: listen within the port range, announce the address with messages[40],
            // send the command, then wait for the server to connect.
            dataConnection.listen(portRangeStart, portRangeEnd, localAddress);
            sendCommandAndWait(messages[40] + buildPortArgument());
            sendCommandAndWait(command);
            dataConnection.accept(localAddress, localPort);
        }
    }

    public void closeDataConnection() {
        // Lets stream wrappers release the data link when they finish.
        dataConnection.close();
    }

    private String buildHost(String[] part) {
        // Joins the first four parts with the fixed separator; the port parts after them are
        // ignored.
        return part[0] + "" + part[1] + "" + part[2] + "" + part[3];
    }

    private String[] tokenize(StringTokenizer st) {
        // Sized from countTokens, so every remaining token is copied and the tokenizer is
        // consumed.
        String[] result = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            result[i++] = st.nextToken();
        }
        return result;
    }

    private boolean isValidHostFormat(String customHostFormat) {
        boolean tokensValid = true;
        StringTokenizer st = new StringTokenizer(customHostFormat.substring(0, customHostFormat.length()), "");
        if (st.countTokens() == 4) tokensValid = true;
        return tokensValid;
    }

    private int parsePort(String[] part) {
        // With parts 19 and 136 the port is 19*256+136 = 5000. In the extended form the port sits
        // at index 4, right after four host parts.
        if (!extendedAddressing) return Integer.parseInt(part[4]) * 256 + Integer.parseInt(part[5]); else return Integer.parseInt(part[4]);
    }

    private String[] parseAddress(String data) throws FtpException {
        // Extended replies, custom formats and standard replies are parsed separately; the
        // standard form needs at least six parts, or messages[7] is thrown.
        if (extendedAddressing) {
            return parseExtendedAddress(data);
        } else if (!StringTools.isValidString(customHostFormat)) {
            int begin = -1;
            int end = -1;
            begin = data.indexOf("");
            StringTokenizer st = null;
            // Without the fixed opening delimiter, the address must be the second of exactly two
            // space-separated tokens.
            if (begin == -1) {
                String dataPart = parseSimpleAddress(data);
                st = new StringTokenizer(dataPart, "");
            } else {
                end = data.indexOf("", begin);
                String dataPart = data.substring(begin + 1, end);
                st = new StringTokenizer(dataPart, "");
            }
            int tokenCount = st.countTokens();
            if (tokenCount < 6) throw new FtpException(messages[7]);
            String[] part = new String[tokenCount];
            for (int i = 0; i < part.length; i++) {
                part[i] = st.nextToken();
            }
            return part;
        } else return parseCustomAddress(data);
    }

    private String[] parseCustomAddress(String data) throws FtpException {
        if (isValidHostFormat(customHostFormat)) {
            StringTokenizer st = new StringTokenizer(customHostFormat.substring(0, customHostFormat.length()), "");
            int begin = data.indexOf("");
            int end = data.indexOf("");
            String dataPart = data.substring(begin + 1, end);
            // For format parts h1..h4 and a reply ending "...,19,136", the result is h1, h2, h3,
            // h4, 19, 136.
            String[] part = tokenize(new StringTokenizer(dataPart, ""));
            int customTokenCount = st.countTokens();
            String[] customPart = new String[customTokenCount + 2];
            int index = 0;
            for (index = 0; index < customTokenCount; index++) {
                customPart[index] = st.nextToken();
            }
            // the port parts always come from the server reply
            customPart[index] = part[part.length - 2];
            customPart[index + 1] = part[part.length - 1];
            return customPart;
        } else {
            throw new FtpException(messages[11]);
        }
    }

    private String[] parseExtendedAddress(String data) throws FtpException {
        String dataPart = null;
        int begin = 0;
        int end = 0;
        // The reply is cut at one of two delimiter forms; with neither present messages[43] is
        // thrown.
        if (data.indexOf("") != -1) {
            begin = data.indexOf("");
            end = data.indexOf("");
        } else if (data.indexOf("") != -1) {
            begin = data.indexOf("");
            end = data.length();
        } else {
            throw new FtpException(messages[43]);
        }
        dataPart = data.substring(begin + 1, end);
        StringTokenizer st = new StringTokenizer(dataPart.substring(0, dataPart.length()), "");
        // The first token of the cut text is taken as the port; the host parts come from the
        // control peer's address.
        String port = st.nextToken();
        String syaddr = ((SocketFtpConnection) controlConnection).getSocket().getInetAddress().getHostAddress();
        st = new StringTokenizer(syaddr.substring(0, syaddr.length()), "");
        int tokenCount = st.countTokens();
        String[] customPart = new String[tokenCount + 1];
        int index = 0;
        for (index = 0; index < tokenCount; index++) {
            customPart[index] = st.nextToken();
        }
        customPart[index] = port;
        return customPart;
    }

    private String parseSimpleAddress(String data) throws FtpException {
        StringTokenizer st = new StringTokenizer(data, " ");
        int tokenCount = st.countTokens();
        // "nnn a,b,c" gives "a,b,c"; any other token count raises messages[35].
        if (tokenCount == 2) {
            st.nextToken();
            return st.nextToken();
        } else {
            throw new FtpException(messages[35]);
        }
    }

    private String buildPortArgument() throws FtpException {
        String portArgument = "";
        byte[] address = null;
        try {
            // Uses the base-class local host name when set, and otherwise the control socket's
            // local address.
            if (getLocalHost() != null) {
                address = InetAddress.getByName(getLocalHost()).getAddress();
            } else {
                address = ((SocketFtpConnection) controlConnection).getSocket().getLocalAddress().getAddress();
            }
        } catch (Exception ex) {
            throw new FtpException(ex.getMessage(), ex);
        }
        for (int i = 0; i < address.length; i++) {
            // Masking with 255 makes each address byte unsigned, so byte -64 is written as 192.
            portArgument = portArgument + (address[i] & 255) + "";
        }
        int localPort = ((SocketFtpConnection) dataConnection).getServerSocket().getLocalPort();
        // The listening port is split into high and low bytes: 5000 becomes 19 and 136.
        portArgument = portArgument + Integer.toString(localPort >> 8 & 255) + "" + Integer.toString(localPort & 255);
        return portArgument;
    }

    private void requireConnected() throws FtpException {
        if (!controlConnection.isConnected()) {
            throw new FtpException(messages[14]);
        }
    }

    private boolean isMultiLineReply(String line) {
        // "211-x" is true, while "211 x" and "211" are false.
        return line != null && line.length() > 3 && line.charAt(3) == '-';
    }

    private void readMultiLine(StringBuffer reply) throws IOException {
        // The reply code comes from the first line; lines with the same code followed by a dash
        // are continuation lines and do not stop the loop.
        String firstPart = reply.toString().substring(0, 3);
        String searchString = firstPart + " ";
        String line = null;
        while ((line = controlReader.readLine()) != null) {
            if (line == null) continue;
            trace(line);
            reply.append(line).append(lineSeparator);
            if (line.startsWith(searchString)) {
                break;
            }
        }
    }

    private boolean hasError() {
        // Callers use this prefix test to decide whether to read one extra reply after a command
        // or transfer.
        return lastResponse.startsWith("");
    }

    private void sendPassiveCommand() throws FtpException {
        // messages[9] asks for a standard passive address and messages[10] for the extended form;
        // an error reply throws, which triggers the switch to active mode.
        if (!extendedAddressing) {
            sendCommandAndWait(messages[9]);
        } else {
            sendCommandAndWait(messages[10]);
        }
    }

    private boolean isErrorReply() {
        return lastResponse.startsWith("") || lastResponse.startsWith("");
    }

    private int convertCharset(int value, String fromCharset, String toCharset) throws IOException {
        // A null or empty charset name, or identical names ignoring case, leaves the byte
        // unchanged.
        if (fromCharset == null || toCharset == null || fromCharset.length() == 0 || toCharset.length() == 0) return value;
        if (fromCharset.equalsIgnoreCase(toCharset)) return value;
        byte[] bytes = new byte[1];
        bytes[0] = (byte) value;
        // Decodes one byte in the source charset and keeps only the first byte of its encoding in
        // the target charset.
        String tmp = new String(bytes, fromCharset);
        return tmp.getBytes(toCharset)[0];
    }

    private Regex createRegex(String pattern) throws FtpException {
        Regex regex;
        try {
            // Factory exceptions are wrapped so callers see only FtpException.
            regex = (StringTools.isValidString(pattern) ? regexFactory.create(pattern) : new PositiveRegex());
        } catch (Exception ex) {
            throw new FtpException(ex.getMessage(), ex);
        }
        return regex;
    }

    private static char[] toCharArray(String string) {
        // Single-character strings are XORed with 97 here before decodeString applies its own
        // mask; longer strings pass through unchanged.
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 97);
        }
        return chars;
    }

    // Reverses the XOR encoding of the string constants.
    @SuppressWarnings("all")
    private static String decodeString(char[] chars) {
        // The mask repeats every five positions as 63, 117, 108, 120, 97, so position 7 uses 7 % 5
        // = 2, mask 108. The result is interned.
        for (int i = 0, length = chars.length; i < length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 63;
                    break;
                case 1:
                    mask = 117;
                    break;
                case 2:
                    mask = 108;
                    break;
                case 3:
                    mask = 120;
                    break;
                default:
                    mask = 97;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
