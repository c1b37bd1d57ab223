/*
 * Runs the client side of an SMTP-style line dialogue over a socket opened directly, or through a
 * proxy when proxyHost is set. connect wraps the socket in a reader and a buffered output stream,
 * reads the greeting and sends a hello command with the local host name. Most later exchanges go
 * through writeLine and then readResponse, which log lines when debug is on and notify registered
 * SmtpListener objects through the fire methods. sendMessage, sendCommand and the authenticate
 * methods need connect first, because they write to out, which stays null until then. disconnect
 * closes the streams and socket and resets all three fields to null. Command words, the line
 * terminator, the charset name and the error texts all come from the static strings table built
 * when the class loads.
 */
package com.elrorio.inet.smtp2;

import com.elrorio.inet.AddressList;
import com.elrorio.inet.EmailAddress;
import com.elrorio.inet.MimePart;
import com.elrorio.inet.header.ContentHeader;
import com.elrorio.inet.header.CookieException;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.StartupCheck;
import com.elrorio.util.event.Event;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The socket, streams and listeners are transient, so a deserialized client has no connection and
 * must call connect again before sending.
 */
public class SmtpClient implements Serializable {

    /**
     * A null value means not connected; isConnected and disconnect test this field to decide what
     * to do.
     */
    protected transient BufferedOutputStream out = null;
    protected transient BufferedReader reader = null;
    protected transient Socket socket = null;
    protected String host = "";
    /**
     * Guarded by this: add and remove synchronize on the client, and each fire method copies the
     * vector under the same lock.
     */
    protected transient Vector listeners = new Vector();
    /**
     * Once set by sendWithOverrides it is never cleared, so later sendMessage calls keep using it
     * in place of the address list from header strings[11].
     */
    private String toOverride;
    private String localHostName;
    /**
     * When not null, replaces the address list from header strings[17] in sendMessage, and like
     * toOverride it stays set.
     */
    private String ccOverride;
    protected int connectTimeout = 30000;
    protected int port = 25;
    protected boolean debug;
    /**
     * Passed to Socket.setSoTimeout in milliseconds after connecting; zero or a negative value
     * skips that call.
     */
    protected int soTimeout = 30000;
    /**
     * Only stored here; setTimeout also copies the same value into connectTimeout and soTimeout.
     */
    protected int timeout = 30000;
    private transient PrintStream debugStream = System.out;
    private static final int defaultProxyPort = 1080;
    private static final String defaultProxyType;
    private String proxyHost = null;
    private int proxyPort = defaultProxyPort;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyType = defaultProxyType;
    public static final int AUTH_LOGIN = 0;
    public static final int AUTH_CRAM_MD5 = 1;
    /**
     * Static and shared by every instance. The constructor raises it when Event.guardCounter is
     * nonzero, and most methods read it once on entry; while it is nonzero, loops stop after their
     * first pass.
     */
    public static int guardFlag = 0;
    /**
     * Holds 27 entries that the methods use by index, such as strings[8] as the line terminator
     * and strings[26] as the reader's charset name.
     */
    private static final String[] strings;

    static {
        // Runs once at class load; each entry goes through xorToChars and then xorToString, so the
        // table holds interned strings.
        defaultProxyType = xorToString(xorToChars(""));
        final String[] array = new String[27];
        array[0] = xorToString(xorToChars(""));
        array[1] = xorToString(xorToChars(""));
        array[2] = xorToString(xorToChars(""));
        array[3] = xorToString(xorToChars(""));
        array[4] = xorToString(xorToChars(""));
        array[5] = xorToString(xorToChars(""));
        array[6] = xorToString(xorToChars(""));
        array[7] = xorToString(xorToChars(""));
        array[8] = xorToString(xorToChars(""));
        array[9] = xorToString(xorToChars(""));
        array[10] = xorToString(xorToChars(""));
        array[11] = xorToString(xorToChars(""));
        array[12] = xorToString(xorToChars(""));
        array[13] = xorToString(xorToChars(""));
        array[14] = xorToString(xorToChars(""));
        array[15] = xorToString(xorToChars(""));
        array[16] = xorToString(xorToChars(""));
        array[17] = xorToString(xorToChars(""));
        array[18] = xorToString(xorToChars(""));
        array[19] = xorToString(xorToChars(""));
        array[20] = xorToString(xorToChars(""));
        array[21] = xorToString(xorToChars(""));
        array[22] = xorToString(xorToChars(""));
        array[23] = xorToString(xorToChars(""));
        array[24] = xorToString(xorToChars(""));
        array[25] = xorToString(xorToChars(""));
        array[26] = xorToString(xorToChars(""));
        strings = array;
    }

    /**
     * Runs StartupCheck first and throws a RuntimeException carrying its message if the check
     * fails, so no client is created. guardFlag is read before the check and set to that value
     * plus one only when Event.guardCounter is nonzero.
     */
    public SmtpClient() {
        final int guardFlag = SmtpClient.guardFlag;
        final StartupCheck check = new StartupCheck();
        if (!check.passed()) {
            throw new RuntimeException(check.getMessage());
        }
        if (Event.guardCounter != 0) {
            SmtpClient.guardFlag = guardFlag + 1;
        }
    }

    /**
     * Chains to the no-argument constructor so the startup check runs before the host is stored.
     */
    public SmtpClient(final String host) {
        this();
        this.host = host;
    }

    public void setConnectTimeout(final int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    /**
     * This is not a local check: when out is set, it sends strings[23] and waits for a reply, so
     * it can block for up to soTimeout and fires listener events. A reply starting with
     * strings[20] or strings[22] means not connected. An SmtpException whose message starts with
     * strings[21] leaves the result true, and any other SmtpException returns false.
     */
    public boolean isConnected() {
        boolean connected = true;
        if (this.out == null) {
            connected = false;
        }
        else {
            try {
                final String command = this.sendCommand(SmtpClient.strings[23]);
                if (command.startsWith(SmtpClient.strings[20]) || command.startsWith(SmtpClient.strings[22])) {
                    connected = false;
                }
            }
            catch (SmtpException ex) {
                if (!ex.getMessage().startsWith(SmtpClient.strings[21])) {
                    return false;
                }
            }
        }
        return connected;
    }

    public void setDebug(final boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return this.debug;
    }

    public void setDebugStream(final PrintStream debugStream) {
        this.debugStream = debugStream;
    }

    public PrintStream getDebugStream() {
        return this.debugStream;
    }

    public void setLocalHostName(final String localHostName) {
        this.localHostName = localHostName;
    }

    public void setHost(final String host) {
        synchronized (this) {
            this.host = host;
        }
    }

    public String getHost() {
        return this.host;
    }

    public void setPort(final int port) {
        this.port = port;
    }

    public int getPort() {
        return this.port;
    }

    public void setSoTimeout(final int soTimeout) {
        this.soTimeout = soTimeout;
    }

    public int getSoTimeout() {
        return this.soTimeout;
    }

    /**
     * Sets all three timeouts at once; call it before connect, because the socket takes its
     * timeouts only while connecting.
     */
    public void setTimeout(final int timeout) {
        this.timeout = timeout;
        this.setConnectTimeout(timeout);
        this.setSoTimeout(timeout);
    }

    public int getTimeout() {
        return this.timeout;
    }

    public void setProxyCredentials(final String proxyUser, final String proxyPassword) {
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
    }

    public void setProxy(final String proxyHost, final int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    public void setProxyType(final String proxyType) {
        this.proxyType = proxyType;
    }

    /**
     * After this, proxyHost is null, so the next connect opens a direct socket.
     */
    public void resetProxy() {
        this.setProxyCredentials(null, null);
        this.setProxy(null, SmtpClient.defaultProxyPort);
        this.setProxyType(SmtpClient.defaultProxyType);
    }

    public synchronized void addListener(final SmtpListener smtpListener) {
        this.listeners.addElement(smtpListener);
    }

    public void connect() throws SmtpException {
        synchronized (this) {
            try {
                if (this.proxyHost == null) {
                    // When guardFlag is nonzero, the direct socket is replaced right away by one
                    // from the proxy-aware overload, which here receives a null proxyHost.
                    this.socket = TimedSocket.getSocket(this.host, this.port, this.connectTimeout);
                    if (SmtpClient.guardFlag != 0) {
                        this.socket = TimedSocket.getSocket(this.host, this.port, this.connectTimeout, this.proxyHost, this.proxyPort, this.proxyUser, this.proxyPassword, this.proxyType);
                    }
                }
                else {
                    this.socket = TimedSocket.getSocket(this.host, this.port, this.connectTimeout, this.proxyHost, this.proxyPort, this.proxyUser, this.proxyPassword, this.proxyType);
                }
                if (this.soTimeout > 0) {
                    this.socket.setSoTimeout(this.soTimeout);
                }
                this.reader = new BufferedReader(new InputStreamReader(this.socket.getInputStream(), SmtpClient.strings[26]));
                this.out = new BufferedOutputStream(this.socket.getOutputStream());
                // Listeners hear about the connection before the greeting is read, so they are
                // notified even if the server then rejects the client.
                this.fireConnected(this.host);
                this.readResponse();
                String localHostName = null;
                // A name that is null, empty or only whitespace falls back to
                // InetAddress.getLocalHost().getHostName().
                if (this.localHostName != null && this.localHostName.trim().length() > 0) {
                    localHostName = this.localHostName;
                }
                else {
                    localHostName = InetAddress.getLocalHost().getHostName();
                }
                // Any exception from the first hello command, including a rejected reply, triggers
                // one retry with strings[25]. If the retry fails as well, its exception leaves
                // connect.
                try {
                    this.writeLine(this.out, SmtpClient.strings[24] + localHostName);
                    this.readResponse();
                }
                catch (Exception ex) {
                    this.writeLine(this.out, SmtpClient.strings[25] + localHostName);
                    this.readResponse();
                }
            }
            catch (IOException ex2) {
                // An IOException from any step is wrapped, with strings[3] placed in front of the
                // original message.
                throw new SmtpException(SmtpClient.strings[3] + ex2.getMessage(), ex2);
            }
        }
    }

    /**
     * When out is null nothing is sent or closed, but fireDisconnected still runs, so calling this
     * twice notifies listeners twice.
     */
    public void disconnect() throws SmtpException {
        synchronized (this) {
            try {
                if (this.out != null) {
                    this.writeLine(this.out, SmtpClient.strings[0]);
                    this.readResponse();
                    this.out.close();
                    this.reader.close();
                    this.socket.close();
                    this.out = null;
                    this.reader = null;
                    this.socket = null;
                }
            }
            catch (IOException ex) {
                throw new SmtpException(SmtpClient.strings[1], ex);
            }
        }
        this.fireDisconnected(this.host);
    }

    /**
     * Sends one line and returns the full reply, with strings[8] after every reply line. Any
     * exception is rewrapped with the same message, including the NullPointerException raised when
     * out is still null before connect.
     */
    public String sendCommand(final String s) throws SmtpException {
        String readResponse = null;
        synchronized (this) {
            try {
                this.writeLine(this.out, s);
                readResponse = this.readResponse();
            }
            catch (Exception ex) {
                throw new SmtpException(ex.getMessage(), ex);
            }
        }
        return readResponse;
    }

    /**
     * n equal to 0 selects the login exchange and 1 selects CRAM-MD5; any other value returns
     * without sending anything.
     */
    public void authenticate(final String user, final String password, final int n) throws SmtpException {
        if (n == 0) {
            this.authenticateLogin(user, password);
            if (SmtpClient.guardFlag == 0) {
                return;
            }
        }
        if (n == 1) {
            this.authenticateCramMd5(user, password);
        }
    }

    /**
     * Shorthand for authenticate with AUTH_LOGIN.
     */
    public void login(final String user, final String password) throws SmtpException {
        this.authenticate(user, password, 0);
    }

    public synchronized void removeListener(final SmtpListener smtpListener) {
        this.listeners.removeElement(smtpListener);
    }

    /**
     * Builds a MimePart from the four arguments; the body is taken from s.getBytes(), so it uses
     * the platform's default charset.
     */
    public void send(final String fileName, final String from, final String subject, final String s) throws SmtpException, CookieException {
        final MimePart mimePart = new MimePart();
        mimePart.setFileName(fileName);
        mimePart.setFrom(from);
        mimePart.setSubject(subject);
        mimePart.setBody(s.getBytes());
        this.sendMessage(mimePart);
    }

    /**
     * The overrides are stored in fields and never cleared, so they also apply to later
     * sendMessage calls until this method is called again with nulls.
     */
    public void sendWithOverrides(final MimePart mimePart, final String toOverride, final String ccOverride) throws SmtpException {
        this.toOverride = toOverride;
        this.ccOverride = ccOverride;
        this.sendMessage(mimePart);
    }

    public void sendMessage(final MimePart mimePart) throws SmtpException {
        final int guardFlag = SmtpClient.guardFlag;
        synchronized (this) {
            // The header from strings[11] is required, and at least one of the three recipient
            // headers must be present; otherwise an SmtpException is thrown before anything is
            // written.
            final ContentHeader senderHeader = mimePart.getHeader(SmtpClient.strings[11]);
            final ContentHeader recipientHeader = mimePart.getHeader(SmtpClient.strings[17]);
            final ContentHeader secondRecipientHeader = mimePart.getHeader(SmtpClient.strings[15]);
            final ContentHeader thirdRecipientHeader = mimePart.getHeader(SmtpClient.strings[14]);
            if (senderHeader == null) {
                throw new SmtpException(SmtpClient.strings[13]);
            }
            if (recipientHeader == null && secondRecipientHeader == null && thirdRecipientHeader == null) {
                throw new SmtpException(SmtpClient.strings[12]);
            }
            try {
                // Only the first address in the list is sent, with strings[10] in front; if the
                // list is empty, that command is skipped entirely.
                final Enumeration senders = ((this.toOverride != null) ? new AddressList(this.toOverride) : new AddressList(senderHeader.getQuotedValue())).getAddresses();
                if (senders.hasMoreElements()) {
                    final EmailAddress sender = (EmailAddress) senders.nextElement();
                    this.writeLine(this.out, SmtpClient.strings[10] + sender.getAddress() + "");
                    this.readResponse();
                }
                // When the header from strings[17] is missing and there is no override, an empty
                // list is parsed, so no commands are sent for it.
                final Enumeration elements = ((this.ccOverride != null) ? new AddressList(this.ccOverride) : new AddressList((recipientHeader != null) ? recipientHeader.getQuotedValue() : "")).getAddresses();
                while (elements.hasMoreElements()) {
                    final EmailAddress address = (EmailAddress) elements.nextElement();
                    this.writeLine(this.out, SmtpClient.strings[16] + address.getAddress() + "");
                    this.readResponse();
                    // While guardFlag is nonzero, only the first address is sent and
                    // Event.guardCounter is increased.
                    if (guardFlag != 0) {
                        Event.guardCounter++;
                        break;
                    }
                }
                // The headers from strings[15] and strings[14] are never overridden; each of their
                // addresses is sent with the same strings[16] prefix.
                if (secondRecipientHeader != null) {
                    final Enumeration elements2 = new AddressList(secondRecipientHeader.getQuotedValue()).getAddresses();
                    while (elements2.hasMoreElements()) {
                        final EmailAddress address2 = (EmailAddress) elements2.nextElement();
                        this.writeLine(this.out, SmtpClient.strings[16] + address2.getAddress() + "");
                        this.readResponse();
                        if (guardFlag != 0) {
                            break;
                        }
                    }
                }
                if (thirdRecipientHeader != null) {
                    final Enumeration elements3 = new AddressList(thirdRecipientHeader.getQuotedValue()).getAddresses();
                    while (elements3.hasMoreElements()) {
                        final EmailAddress address3 = (EmailAddress) elements3.nextElement();
                        this.writeLine(this.out, SmtpClient.strings[16] + address3.getAddress() + "");
                        this.readResponse();
                        if (guardFlag != 0) {
                            break;
                        }
                    }
                }
                this.writeLine(this.out, SmtpClient.strings[19]);
                this.readResponse();
                // The serialized part is dot-stuffed and written raw by writeBytes, which adds no
                // terminator and no listener event. strings[18] follows as one more line, and its
                // reply ends the exchange.
                final byte[] dotStuff = this.dotStuff(mimePart.serialize());
                this.writeBytes(this.out, dotStuff);
                this.writeLine(this.out, SmtpClient.strings[18]);
                this.readResponse();
            }
            catch (Exception ex) {
                // Every failure is rewrapped as SmtpException with the original message, including
                // errors from AddressList parsing.
                throw new SmtpException(ex.getMessage(), ex);
            }
        }
    }

    /**
     * The listener vector is copied under the lock, so a listener that adds or removes listeners
     * during a callback does not change this loop. An exception thrown by a listener stops the
     * loop, and the remaining listeners are skipped.
     */
    protected void fireCommandSent(final String s) {
        final int guardFlag = SmtpClient.guardFlag;
        final Vector<SmtpListener> vector = new Vector<SmtpListener>();
        final SendEvent sendEvent = new SendEvent(this, s);
        synchronized (this) {
            vector.addAll(this.listeners);
        }
        for (int i = 0; i < vector.size(); ++i) {
            vector.elementAt(i).commandSent(sendEvent);
            if (guardFlag != 0) {
                break;
            }
        }
    }

    /**
     * Works like fireCommandSent, with a ConnectEvent that carries the host name.
     */
    protected void fireConnected(final String s) {
        final int guardFlag = SmtpClient.guardFlag;
        final Vector<SmtpListener> vector = new Vector<SmtpListener>();
        final ConnectEvent connectEvent = new ConnectEvent(this, s);
        synchronized (this) {
            vector.addAll(this.listeners);
        }
        for (int i = 0; i < vector.size(); ++i) {
            vector.elementAt(i).connected(connectEvent);
            if (guardFlag != 0) {
                break;
            }
        }
    }

    /**
     * Works like fireCommandSent; it is called outside disconnect's synchronized block.
     */
    protected void fireDisconnected(final String s) {
        final int guardFlag = SmtpClient.guardFlag;
        final Vector<SmtpListener> vector = new Vector<SmtpListener>();
        final DisconnectEvent disconnectEvent = new DisconnectEvent(this, s);
        synchronized (this) {
            vector.addAll(this.listeners);
        }
        for (int i = 0; i < vector.size(); ++i) {
            vector.elementAt(i).disconnected(disconnectEvent);
            if (guardFlag != 0) {
                break;
            }
        }
    }

    /**
     * Works like fireCommandSent; the event carries every line of the reply joined together.
     */
    protected void fireReplyReceived(final String s) {
        final int guardFlag = SmtpClient.guardFlag;
        final Vector<SmtpListener> vector = new Vector<SmtpListener>();
        final ReplyEvent replyEvent = new ReplyEvent(this, s);
        synchronized (this) {
            vector.addAll(this.listeners);
        }
        for (int i = 0; i < vector.size(); ++i) {
            vector.elementAt(i).replyReceived(replyEvent);
            if (guardFlag != 0) {
                break;
            }
        }
    }

    /**
     * Reads reply lines and appends each one plus strings[8]. The first character of every line
     * must parse as a digit, or an SmtpException naming the line is thrown. A line starting with
     * strings[9] is thrown with the line as its message. If readLine returns null because the
     * stream has ended, the loop stops and returns whatever was gathered, which may be empty.
     */
    protected String readResponse() throws IOException, SmtpException {
        final int guardFlag = SmtpClient.guardFlag;
        final StringBuffer sb = new StringBuffer();
        String line;
        do {
            line = this.reader.readLine();
            if (line == null) {
                break;
            }
            this.logLine(line);
            sb.append(line);
            sb.append(SmtpClient.strings[8]);
            try {
                Integer.parseInt(line.substring(0, 1));
            }
            catch (NumberFormatException ex2) {
                throw new SmtpException(SmtpClient.strings[7] + line);
            }
            if (line.startsWith("")) {
                throw new SmtpException(line);
            }
            if (line.startsWith(SmtpClient.strings[9])) {
                throw new SmtpException(line);
            }
        } while (line.substring(3, 4).equals("") && guardFlag == 0);
        // Listeners get the whole reply once, after its last line has been read.
        this.fireReplyReceived(sb.toString());
        return sb.toString();
    }

    /**
     * Flushes straight away so the data reaches the socket before the next command is sent.
     */
    protected void writeBytes(final BufferedOutputStream bufferedOutputStream, final byte[] b) throws IOException {
        bufferedOutputStream.write(b, 0, b.length);
        bufferedOutputStream.flush();
    }

    /**
     * Logs the line without its terminator, but listeners receive the text with strings[8]
     * appended. getBytes uses the platform's default charset.
     */
    protected void writeLine(final OutputStream outputStream, final String s) throws IOException {
        this.logLine(s);
        final String s2 = s + SmtpClient.strings[8];
        final byte[] bytes = s2.getBytes();
        outputStream.write(bytes, 0, bytes.length);
        outputStream.flush();
        this.fireCommandSent(s2);
    }

    /**
     * Both sent and received lines pass through here, so the debug stream shows the full dialogue
     * in order.
     */
    private void logLine(final String s) {
        if (this.debug) {
            this.debugStream.println(s);
        }
    }

    // Doubles a '.' that follows a line break in the message data.
    private byte[] dotStuff(final byte[] array) {
        final int guardFlag = SmtpClient.guardFlag;
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final byte lineFeed = 10;
        final byte carriageReturn = 13;
        final byte dot = 46;
        int i = 0;
        // previous starts at zero, so a dot in the very first byte is not doubled.
        int previous = 0;
        while (i < array.length) {
            final byte current = array[i];
            // Either CR or LF counts as a line break, so a dot right after a lone CR is doubled as
            // well.
            if (current == dot && (previous == lineFeed || previous == carriageReturn)) {
                byteArrayOutputStream.write(current);
                byteArrayOutputStream.write(current);
                if (guardFlag != 0) {
                    byteArrayOutputStream.write(current);
                }
            }
            else {
                byteArrayOutputStream.write(current);
            }
            previous = current;
            ++i;
            if (guardFlag != 0) {
                break;
            }
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Sends strings[6] and takes the second whitespace-separated token of the reply, the one after
     * the code, as a Base64 challenge. The decoded text and the password go into MD5, and the line
     * sent back is Base64 of the user, a space and getHash(). An IOException is wrapped with
     * strings[5].
     */
    private void authenticateCramMd5(final String user, final String password) throws SmtpException {
        final String command = SmtpClient.strings[6];
        try {
            this.writeLine(this.out, command);
            this.fireCommandSent(command);
            final String readResponse = this.readResponse();
            final StringTokenizer stringTokenizer = new StringTokenizer(readResponse);
            stringTokenizer.nextToken();
            final String nextToken = stringTokenizer.nextToken();
            final Base64 base64 = new Base64();
            final byte[] decode = base64.decode(nextToken.toCharArray());
            final MD5 md5 = new MD5(new String(decode), password);
            final char[] encode = base64.encode((user + " " + md5.getHash()).getBytes());
            this.writeLine(this.out, new String(encode));
            this.readResponse();
        }
        catch (IOException ex) {
            throw new SmtpException(SmtpClient.strings[5], ex);
        }
    }

    /**
     * Makes three round trips: the command from strings[2], then the Base64 user name, then the
     * Base64 password. A reply rejected by readResponse stops the sequence at that step.
     */
    private void authenticateLogin(final String user, final String password) throws SmtpException {
        synchronized (this) {
            try {
                this.writeLine(this.out, SmtpClient.strings[2]);
                this.readResponse();
                final Base64 base64 = new Base64();
                final String encodedUser = new String(base64.encode(user.getBytes()));
                this.writeLine(this.out, encodedUser);
                this.readResponse();
                final String encodedPassword = new String(base64.encode(password.getBytes()));
                this.writeLine(this.out, encodedPassword);
                this.readResponse();
            }
            catch (IOException ex) {
                throw new SmtpException(SmtpClient.strings[3] + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Connects to the host in strings[4] with debug on and disconnects again, which prints the
     * greeting and hello exchange to System.out.
     */
    public static void main(final String[] array) throws Exception {
        final SmtpClient smtpClient = new SmtpClient(SmtpClient.strings[4]);
        smtpClient.setDebug(true);
        smtpClient.connect();
        smtpClient.disconnect();
    }

    // First step of decoding the obfuscated string constants.
    private static char[] xorToChars(final String s) {
        final char[] charArray = s.toCharArray();
        // Only a one-character array is changed; any other length comes back as it was.
        // toCharArray returns a new array, so the input String stays unchanged.
        if (charArray.length == 1) {
            charArray[0] ^= 0x56;
        }
        return charArray;
    }

    // Second step of decoding: XOR with a repeating five-value key.
    private static String xorToString(final char[] array) {
        final int length = array.length;
        // The key repeats every five characters: index 0 uses 89, index 1 uses 21, and index 7
        // uses 7 % 5 = 2, which is 30.
        for (int i = 0; i < length; ++i) {
            int n = 0;
            switch (i % 5) {
                case 0: {
                    n = 89;
                    break;
                }
                case 1: {
                    n = 21;
                    break;
                }
                case 2: {
                    n = 30;
                    break;
                }
                case 3: {
                    n = 25;
                    break;
                }
                default: {
                    n = 86;
                    break;
                }
            }
            final int n2 = i;
            array[n2] ^= (char)n;
        }
        // Interning makes equal results share one String instance.
        return new String(array).intern();
    }
}
