package com.elrorio.inet.transport;

import com.elrorio.inet.hostkeys.SftpConnectionSettings;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * A client that sends commands over an SSH connection and waits for the
 * expected responses in a synchronous request/response manner.
 */
public class SessionClient {

    private String prompt = "";
    private String lineTerminator = "\n";
    private SshConnection connection;
    private ExpectQueue
            commandQueue;
    private SftpConnectionSettings socket;
    private boolean verbose = false;
    private int pollDelay = 100;
    private int bufferSize = 20;
    private String encoding = null;
    private boolean aborted = false;

    private static final String[] strings = new String[2];

    static {
        strings[0] = toString(toXorChars(""));
        strings[1] = toString(toXorChars(""));
    }

    /**
     * Creates an instance for the given {@linkplain
     * SftpConnectionSettings SSH connection data}.
     *
     * @param  connectionData SSH connection data.
     *
     * @throws TransportException if the connection cannot be created
     */
    public SessionClient(SftpConnectionSettings connectionData) throws
            TransportException {
        socket = new SftpConnectionSettings(
                connectionData);
        connection = new SshConnection(connectionData);
        commandQueue = new ExpectQueue(
                connection);
    }

    /**
     * Creates an instance for the specified host and port using given
     * username and password.
     *
     * @param host     the host name or IP number
     * @param port     the port to connect to
     * @param username the user account to use
     * @param password the password for the user account
     *
     * @throws TransportException if the connection cannot be created
     */
    public SessionClient(String host, int port, String username,
                         String password) throws TransportException {
        this(new SftpConnectionSettings(host, port, username,
                password));
    }


    /**
     * Creates an instance for the specified host on port 22 using given
     * username and password.
     *
     * @param host     the host name or IP number
     * @param username the user account to use
     * @param password the password for the user account
     *
     * @throws TransportException if the connection cannot be created
     */
    public SessionClient(String host, String username, String password) throws
            TransportException {
        this(host, 22, username, password);
    }

    /**
     * Queues an expect for the prompt, starts the connection and waits until
     * the prompt has been received or the wait is aborted. The timeout is only
     * applied if it is greater than <code>0</code>.
     *
     * @param timeoutMillis timeout in milliseconds. Set to <code>-1</code> for
     *                      no timeout.
     *
     * @throws TransportException if the expect fails
     */
    public synchronized void waitForCommand(int timeoutMillis) throws
            TransportException {
        ExpectCommand expect = new ExpectCommand(strings[0],
                prompt, null, prompt);
        expect.setLineTerminator(lineTerminator);
        expect.setStartRegex(verbose);
        expect.setEndRegex(verbose);
        expect.setBufferSize(bufferSize);
        expect.setEncoding(encoding);

        if (timeoutMillis > 0) {
            expect.setSendTimeout(timeoutMillis);
            expect.setTimeoutMillis(timeoutMillis);
        }
        expect.setVerbose(connection.isLoggingEnabled());
        expect.setLogStream(connection.getLogStream());

        commandQueue.add(expect);
        expect.setState(ExpectCommand.TYPE_RUNNING);

        if (timeoutMillis > 0) {
            connection.setTimeout(timeoutMillis);
        }
        connection.connect();

        ExpectCommand activeExpect = commandQueue.current;

        if (activeExpect != null) {
            while (activeExpect != null && !activeExpect.isDone() && !aborted) {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                    // keep waiting until done or aborted
                }
            }
            if (aborted) {
                if (activeExpect != null)
                    activeExpect.abort();

                aborted = false;
            }
            if (activeExpect != null && activeExpect.hasError())
                throw new SessionException(
                        activeExpect);
        }

        commandQueue.reset();
    }

    /**
     * Returns the connection associated with this client.
     *
     * @return the connection transport provider
     */
    public synchronized SshConnection getConnection() {
        return connection;
    }

    /**
     * Waits for the prompt without a timeout.
     *
     * @throws TransportException if the expect fails
     */
    public synchronized void disconnect() throws TransportException {
        waitForCommand(-1);
    }

    /**
     * Returns true if the connection is active.
     *
     * @return true if the connection is active
     */
    public synchronized boolean isConnected() {
        return connection.isConnected();
    }

    /**
     * Enables verbose mode of the connection.
     *
     * @param enabled true if the verbose mode is on
     */
    public synchronized void setVerbose(boolean enabled) {
        connection.setLoggingEnabled(enabled);
    }

    /**
     * Sends the command to the remote server and waits for the prompt.
     *
     * @param commandring the command to send
     * @param timeoutMillis timeout in milliseconds. Use 0 or -1 for no timeout.
     *
     * @return String received data
     *
     * @throws TransportException if an error occurs while waiting
     */
    public synchronized String expect(String commandring,
                                      long timeoutMillis) throws
            TransportException {
        ExpectCommand expect = new ExpectCommand(null,
                commandring, prompt);
        expect.setLineTerminator(lineTerminator);
        expect.setEndRegex(verbose);
        expect.setBufferSize(bufferSize);
        expect.setEncoding(encoding);

        if (timeoutMillis > 0) {
            expect.setTimeout(timeoutMillis);
        }
        expect.setVerbose(connection.isLoggingEnabled());
        expect.setLogStream(connection.getLogStream());

        commandQueue.add(expect);

        while (!expect.isDone() && !aborted) {
            try {
                Thread.sleep(pollDelay);
            } catch (InterruptedException e) {
                // keep waiting until done or aborted
            }
        }

        if (aborted) {
            expect.abort();
            aborted = false;
        }
        if (expect.hasError())
            throw new SessionException(expect);

        String st = expect.getResult();
        commandQueue.reset();
        return st;
    }

    /**
     * Sends the command to the remote server and waits for the prompt
     * without a timeout.
     *
     * @param commandring the command to send
     *
     * @return String received data
     *
     * @throws TransportException if an error occurs while waiting
     */
    public synchronized String expect(String commandring) throws
            TransportException {
        return expect(commandring, -1L);
    }

    /**
     * Sends the command to the remote server and waits for the
     * response receiving the specified character sequence.
     *
     * @param commandring the command to send
     * @param endstring       the expect string.
     *
     * @return String received data
     *
     * @throws TransportException if an error occurs while waiting
     */
    public synchronized String expect(String commandring, String endstring)
            throws TransportException {
        return expectPrompt(commandring, endstring);
    }

    /**
     * Sends the command to the remote server using line terminator.
     *
     * @param commandring the command to send
     *
     * @throws java.io.IOException if an error occurs while sending data
     */
    public synchronized void sendLine(String commandring) throws IOException {
        OutputStream o = connection.getOutputStream();
        o.write((commandring + lineTerminator).getBytes());
        o.flush();
    }

    /**
     * Sends the command to the remote server and waits for the
     * response receiving the specified end string.
     *
     * @param commandring the command to send
     * @param endstring       the expect string.
     * @param timeoutMillis timeout in milliseconds. Use 0 or -1 for no timeout.
     *
     * @return String the received data
     *
     * @throws TransportException if an error occurs while waiting
     */
    public synchronized String expect(String commandring, String endstring,
                                      long timeoutMillis) throws
            TransportException {
        return expect(commandring, endstring, false, timeoutMillis);
    }

    /**
     * Sends the command to the remote server and waits for the
     * response receiving the specified end string.
     *
     * @param commandring the command to send
     * @param endstring       the expect string.
     * @param verbose     true if the end string is a regular expression
     * @param timeoutMillis timeout in milliseconds. Use 0 or -1 for no timeout.
     *
     * @return String the received data
     *
     * @throws TransportException if an error occurs while waiting
     */
    public synchronized String expect(String commandring, String endstring,
                                      boolean verbose, long timeoutMillis) throws
            TransportException {
        ExpectCommand expect = new ExpectCommand(null,
                commandring, endstring);
        expect.setLineTerminator(lineTerminator);
        expect.setEndRegex(verbose);
        expect.setBufferSize(bufferSize);
        expect.setEncoding(encoding);

        if (timeoutMillis > 0) {
            expect.setTimeout(timeoutMillis);
        }

        commandQueue.add(expect);

        while (!expect.isDone() && !aborted) {
            try {
                Thread.sleep(pollDelay);
            } catch (InterruptedException e) {
                // keep waiting until done or aborted
            }
        }

        if (aborted) {
            expect.abort();
            aborted = false;
        }
        if (expect.hasError())
            throw new SessionException(expect);

        String st = expect.getResult();
        commandQueue.reset();
        return st;
    }

    /**
     * Aborts the current expect waiting loop (see
     * {@link SessionClient#expect(String, String)} for details).
     */
    public void abort() {
        aborted = true;

        setConnectionPrompt(strings[1]);
    }


    /**
     * Sends the command to the remote server and waits for the
     * response receiving the specified end string without a timeout.
     *
     * @param commandring the command to send
     * @param endstring       the expect string.
     *
     * @return String received data
     *
     * @throws TransportException if an error occurs while waiting
     */
    public synchronized String expectPrompt(String commandring, String endstring)
            throws TransportException {
        return expect(commandring, endstring, false, -1L);
    }

    /**
     * Sends the command to the remote server and waits for the
     * response receiving the specified end string without a timeout.
     *
     * @param commandring the command to send
     * @param endString   the expect string.
     * @param verbose     true if the end string is a regular expression
     *
     * @return String received data
     *
     * @throws TransportException if an error occurs while waiting
     */
    public synchronized String expect(String commandring, String endString,
                                      boolean verbose) throws
            TransportException {
        return expect(commandring, endString, verbose, -1L);
    }

    /**
     * Sends the command to the remote server without any line
     * terminator.
     *
     * @param commandring the command to send
     *
     * @throws java.io.IOException if an error occurs while sending data
     */
    public synchronized void send(String commandring) throws IOException {
        OutputStream o = connection.getOutputStream();
        o.write(commandring.getBytes());
        o.flush();
    }

    /**
     * Clears the connection's buffer.
     */
    public synchronized void clearBuffer() {
        connection.clearBuffer();
    }

    /**
     * Returns the prompt (trailing character sequence) for identifying command
     * execution end.
     *
     * @return prompt (trailing character sequence)
     */
    public synchronized String getPrompt() {
        return prompt;
    }

    /**
     * Sets the prompt (trailing character sequence) for command execution end
     * identification.
     *
     * @param prompt prompt (trailing character sequence)
     */
    public synchronized void setPrompt(String prompt) {
        setPrompt(prompt, false);
    }

    /**
     * Sets the prompt (trailing character sequence) for command execution end
     * identification.
     *
     * @param prompt  prompt (trailing character sequence)
     * @param verbose true if the prompt is a regular expression
     */
    public synchronized void setPrompt(String prompt, boolean verbose) {
        this.prompt = prompt;
        this.verbose = verbose;
    }

    /**
     * Returns true if debug output of the connection is enabled.
     *
     * @return true if debug output of the connection is enabled
     */
    public synchronized boolean isVerboseEnabled() {
        return connection.isLoggingEnabled();
    }

    /**
     * Enables/disables debug output of the connection.
     *
     * @param enabled true to enable debug output
     */
    public synchronized void setLogEnabled(boolean enabled) {
        connection.setLoggingEnabled(enabled);
    }

    /**
     * Sets the log output stream.
     *
     * @param stream the output stream to use for log data
     */
    public synchronized void setLogStream(PrintStream stream) {
        connection.setLogStream(stream);
    }

    /**
     * Returns the log output stream.
     *
     * @return PrintStream output stream for log data
     */
    public synchronized PrintStream getLogStream() {
        return connection.getLogStream();
    }

    /**
     * Returns line terminator (default is "\n").
     *
     * @return line terminator (default is "\n")
     */
    public synchronized String getLineTerminator() {
        return lineTerminator;
    }

    /**
     * Sets line terminator (default is "\n").
     *
     * @param lineTerminator line terminator (default is "\n")
     */
    public synchronized void setLineTerminator(String lineTerminator) {
        this.lineTerminator = lineTerminator;
    }

    /**
     * Sets the prompt for the connection.
     *
     * @param prompt String prompt
     */
    public synchronized void setConnectionPrompt(String prompt) {
        connection.setPrompt(prompt);
    }

    /**
     * Sleeps the current thread for the specified amount of time.
     *
     * @param millis milliseconds to sleep
     */
    public synchronized void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception ignore) {
        }
    }

    /**
     * Adds a listener to the internal connection.
     *
     * @param l the listener to add
     */
    public void addListener(TransportListener l) {
        synchronized (connection) {
            connection.addListener(l);
        }
    }

    /**
     * Removes the specified listener from the internal connection.
     *
     * @param l the listener to remove
     */
    public void removeListener(TransportListener l) {
        synchronized (connection) {
            connection.removeListener(l);
        }
    }

    /**
     * Sets the poll delay in milliseconds.
     *
     * @param value poll delay
     */
    public synchronized void setPollDelay(int value) {
        pollDelay = value;
    }

    /**
     * Returns the poll delay in milliseconds.
     *
     * @return the poll delay in milliseconds.
     */
    public synchronized int getPollDelay() {
        return pollDelay;
    }

    /**
     * Sets the buffer size for regex matcher window. The default value is 20.
     *
     * @param value buffer size
     */
    public synchronized void setBufferSize(int value) {
        bufferSize = value;
    }

    /**
     * Returns the buffer size for regex matcher window.
     *
     * @return the buffer size for regex matcher window
     */
    public synchronized int getBufferSize() {
        return bufferSize;
    }


    /**
     * Sets client's encoding.
     *
     * @param encoding client's encoding.
     */
    public synchronized void setEncoding(String encoding) {
        this.encoding = encoding;
    }


    /**
     * Returns client's encoding.
     *
     * @return client's encoding.
     */
    public synchronized String getEncoding() {
        return encoding;
    }


    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 93;
        return chars;
    }


    private static String toString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++)
            chars[i] ^= (i % 5 == 3)
                        ? 78
                        : (i % 5 == 2)
                                ? 122
                                : (i % 5 == 1)
                                        ? 20
                                        : (i % 5 == 0)
                                                ? 95
                                                : 93;
        return (new String(chars)).intern();
    }
}
