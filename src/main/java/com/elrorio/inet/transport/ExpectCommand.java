package com.elrorio.inet.transport;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;

import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * An expect command can be used to send a command string and to collect the
 * output of the command until a specific end condition is reached.
 */
public class ExpectCommand extends TransportAdapter implements Serializable {

    /**
     * the expect is not active yet
     */
    public static final int TYPE_NONE = 0;
    /**
     * the expect is ready to send its command
     */
    public static final int TYPE_READY = 1;
    /**
     * the expect is currently sending its command to the remote server
     */
    public static final int TYPE_RUNNING = 2;
    /**
     * the expect's command has been sent to the remote server and all expected
     * data is available
     */
    public static final int TYPE_DONE = 3;

    private ExpectQueue handler = null;

    ExpectCommand next = null;
    ExpectCommand previous = null;
    private String startString;
    private String command;
    private String endString;

    private StringBuffer outputBuffer = new StringBuffer();
    private StringBuffer matchBuffer = new StringBuffer();

    private String result = null;
    private int state = TYPE_NONE;

    private String name;
    private String lineTerminator = "\n";
    private long timeout = 120000;
    private long sendTimeout = 120000;
    private boolean startRegex = false;
    private boolean endRegex = false;
    private Pattern startPattern = null;
    private Pattern endPattern = null;
    private Perl5Compiler compiler = null;
    private Perl5Matcher matcher = null;
    private boolean error = false;
    private boolean verbose = false;
    private PrintStream logStream = System.out;

    private int bufferSize = 20;
    private String encoding = null;

    private TimeoutWatcher thread;

    private static final String[] strings = new String[21];

    static {
        strings[0] = toString(toXorChars(""));
        strings[1] = toString(toXorChars(""));
        strings[2] = toString(toXorChars(""));
        strings[3] = toString(toXorChars(""));
        strings[4] = toString(toXorChars(""));
        strings[5] = toString(toXorChars(""));
        strings[6] = toString(toXorChars(""));
        strings[7] = toString(toXorChars(""));
        strings[8] = toString(toXorChars(""));
        strings[9] = toString(toXorChars(""));
        strings[10] = toString(toXorChars(""));
        strings[11] = toString(toXorChars(""));
        strings[12] = toString(toXorChars(""));
        strings[13] = toString(toXorChars(""));
        strings[14] = toString(toXorChars(""));
        strings[15] = toString(toXorChars(""));
        strings[16] = toString(toXorChars(""));
        strings[17] = toString(toXorChars(""));
        strings[18] = toString(toXorChars(""));
        strings[19] = toString(toXorChars(""));
        strings[20] = toString(toXorChars(""));
    }


    /**
     * Create an expect command with a start string, a command and an end
     * string. The start string is the character sequence to identify the prompt
     * before the command is sent to the remote server (optional, can be null).
     * The end string is the character sequence identifying the end of the
     * command execution.
     *
     * @param startStr    sequence of characters identifying the prompt before the
     *                    command is sent (optional parameter, can be null)
     * @param commandStr  sequence of characters to be sent, without the command
     *                    terminator (optional parameter, can be null)
     * @param endStr      sequence of characters identifying the expected end of
     *                    the response (required parameter)
     */
    public ExpectCommand(String startStr, String commandStr, String endStr) {
        super();

        if (endStr == null) {
            throw new IllegalArgumentException(
                    strings[12]);
        }
        startString = startStr;
        command = commandStr;
        endString = endStr;


    }

    /**
     * Create a named expect command with a start string, a command and an end
     * string.
     *
     * @param name        the name of the expect
     * @param startStr    sequence of characters identifying the prompt before the
     *                    command is sent (optional parameter, can be null)
     * @param commandStr  sequence of characters to be sent, without the command
     *                    terminator (optional parameter, can be null)
     * @param endStr      sequence of characters identifying the expected end of
     *                    the response (required parameter)
     */
    public ExpectCommand(String name, String startStr, String commandStr,
                         String endStr) {
        this(startStr, commandStr, endStr);
        this.name = name;
    }

    /**
     * Returns the next expect in the chain.
     *
     * @return the next expect in the chain.
     */
    public ExpectCommand getNext() {
        return next;
    }

    /**
     * Returns the previous expect in the chain.
     *
     * @return the previous expect in the chain.
     */
    public ExpectCommand getPrevious() {
        return previous;
    }

    /**
     * Sets the handler.
     *
     * @param handler The handler to set
     */
    protected void setHandler(ExpectQueue handler) {
        this.handler = handler;
    }

    /**
     * Returns the handler.
     *
     * @return the handler
     */
    public ExpectQueue getHandler() {
        return handler;
    }

    private void log(String msg) {
        if (verbose) {
            logStream.println(msg);
        }
    }

    /**
     * Enables verbose logging for this expect.
     *
     * @param enabled true if the verbose mode is on
     */
    public void setVerbose(boolean enabled) {
        this.verbose = enabled;
    }

    /**
     * Sets verbose log stream.
     *
     * @param stream PrintStream.
     */
    public void setLogStream(PrintStream stream) {
        this.logStream = stream;
    }

    /**
     * Returns verbose log stream.
     *
     * @return PrintStream verbose log stream.
     */
    public PrintStream getLogStream() {
        return logStream;
    }

    /**
     * Returns true if verbose mode is enabled.
     *
     * @return true if verbose mode is enabled
     */
    public boolean isVerbose() {
        return verbose;
    }

    /**
     * Collects received data and sends the command once the start string has
     * been seen, or finishes the expect once the end string has been seen.
     *
     * @param dataEvent the received data
     */
    @Override
    public void dataReceived(DataEvent dataEvent) {
        synchronized (this) {
            if (isReady() && startString != null) {
                outputBuffer.append(dataEvent.getData());
                if (startRegex) {
                    if (matcher.contains(tail(outputBuffer, bufferSize),
                            startPattern)) {
                        log(
                                strings[4] +
                                startString +
                                strings[6] + getName() + strings[8] +
                                outputBuffer.toString() + "");
                        if (previous != null) {
                            if (previous.isDone()) {
                                sendCommand();
                                clear(outputBuffer);
                            }
                        } else {
                            sendCommand();
                            clear(outputBuffer);
                        }

                    }
                } else if (tail(outputBuffer, startString.length()).endsWith(
                        startString)) {
                    log(strings[7] + startString + strings[6] +
                                    getName() + strings[8] +
                                    outputBuffer.toString() + "");
                    if (previous != null) {
                        if (previous.isDone()) {
                            sendCommand();
                            clear(outputBuffer);
                        }
                    } else {
                        sendCommand();
                        clear(outputBuffer);
                    }
                }
            } else if (isRunning()) {
                matchBuffer.append(dataEvent.getData());

                String tmp;
                if (endRegex) {
                    tmp = tail(matchBuffer, bufferSize);
                    if (matcher.contains(tmp, endPattern)) {
                        log(
                                strings[5] +
                                endString + strings[6] + getName() +
                                strings[8] + matchBuffer.toString() + "");

                        setState(TYPE_DONE);
                        handler.connection.removeListener(this);
                        result = matchBuffer.toString();
                        clear(matchBuffer);
                    }
                } else if (tail(matchBuffer, endString.length()).endsWith(endString)) {
                    log(strings[3] +
                                    endString + strings[6] + getName() +
                                    strings[8] + matchBuffer.toString() + "");
                    setState(TYPE_DONE);
                    handler.connection.removeListener(this);
                    result = matchBuffer.toString();
                    clear(matchBuffer);

                }
            }
        }
    }

    private String tail(StringBuffer buffer, int i) {
        int size = buffer.length();
        return i > size ? buffer.toString() : buffer.substring(size - i);
    }

    private void clear(StringBuffer buffer) {
        buffer.setLength(0);
        buffer = null;
    }

    protected void sendCommand() {
        log(strings[11] + command +
                        strings[6] + getName() + "");
        synchronized (this) {
            if (next != null) {
                next.setState(TYPE_READY);
                handler.connection.addListener(next);
            }

            if (command != null) {
                setState(TYPE_RUNNING);
                OutputStream o = handler.connection.getOutputStream();
                try {
                    if (encoding == null)
                        o.write((command + lineTerminator).getBytes());
                    else
                        o.write((command + lineTerminator).getBytes(encoding));
                    o.flush();
                } catch (Exception e) {
                    handler.handleError(this, e);
                }
            } else {
                setState(TYPE_DONE);
            }
        }
    }

    /**
     * Aborts the execution of this expect.
     */
    public void abort() {
        log(strings[9] +
                        getCommand() + strings[10]);
        setState(TYPE_DONE);

        if (next != null)
            next.abort();

        if (thread != null)
            thread.interrupt();
    }

    /**
     * Returns the command to send.
     *
     * @return String
     */
    public String getCommand() {
        return command;
    }

    /**
     * Returns the start string.
     *
     * @return String
     */
    public String getStartString() {
        return startString;
    }

    /**
     * Returns the end string.
     *
     * @return String
     */
    public String getEndString() {
        return endString;
    }

    /**
     * Returns the current state of the expect.
     *
     * @return the current state of the expect
     */
    public int getState() {
        return state;
    }


    /**
     * Returns the result of the command. The result contains all data until the
     * end string was reached.
     *
     * @return String the result of the command execution
     */
    public String getResult() {
        log(
                strings[18]
                    +
                        getName() + "");
        synchronized (this) {
            if (result != null) {
                return result;
            } else {
                return matchBuffer.toString();
            }
        }
    }

    /**
     * Sets the state and notifies the handler when the expect starts running
     * or is done.
     *
     * @param state the new state
     */
    protected void setState(int state) {
        this.state = state;
        log(
                strings[2]
                    +
                        getName()
                    +
                        strings[0]
                    +
                        getCommand()
                    +
                        strings[1]
                    +
                        getStateName(
                                state) + "");
        if (state == TYPE_RUNNING) {
            thread = new TimeoutWatcher(this, this);
            thread.start();
            handler.expectStarted(this);
        } else if (state == TYPE_DONE) {
            handler.expectDone(this);
        }
    }

    /**
     * Returns a display name for the given state.
     *
     * @param state the state
     *
     * @return String
     */
    public String getStateName(int state) {
        String stateName = strings[15];
        switch (state) {
            case TYPE_NONE:
                stateName = strings[16];
                break;
            case TYPE_READY:
                stateName = strings[14];
                break;
            case TYPE_RUNNING:
                stateName = strings[17];
                break;
            case TYPE_DONE:
                stateName = strings[13];
                break;
        }
        return stateName;
    }

    /**
     * Returns true if the expect is not yet active.
     *
     * @return true if the expect is not yet active
     */
    public boolean isNone() {
        return state == TYPE_NONE;
    }

    /**
     * Returns true if the expect is ready and waiting to be triggered.
     *
     * @return true if the expect is ready and waiting to be triggered
     */
    public boolean isReady() {
        return state == TYPE_READY;
    }

    /**
     * Returns true if the expect's command is currently sent to the remote
     * server and the output is received.
     *
     * @return true if the expect's command is currently sent to the remote
     *         server and the output is received
     */
    public boolean isRunning() {
        return state == TYPE_RUNNING;
    }

    /**
     * Returns true if the expect is finished.
     *
     * @return true if the expect is finished
     */
    public boolean isDone() {
        return state == TYPE_DONE;
    }

    /**
     * Returns the expect's name.
     *
     * @return the expect's name
     */
    public String getName() {
        return name == null ? strings[15] : name;
    }

    /**
     * Returns the line terminator used for sending the command to the remote
     * server.
     *
     * @return the line terminator used for sending the command to the remote
     *         server
     */
    public String getLineTerminator() {
        return lineTerminator;
    }

    /**
     * Set the line terminator used for sending the command to the remote
     * server.
     *
     * @param value the line terminator used for sending the command to the
     *              remote server
     */
    public void setLineTerminator(String value) {
        lineTerminator = value;
    }

    /**
     * Returns the command timeout in milliseconds. The default value is 2
     * minutes (120000 milliseconds).
     *
     * @return long command timeout in milliseconds
     *
     * @see #getTimeoutMillis()
     */
    public long getTimeout() {
        return getTimeoutMillis();
    }

    /**
     * Returns the command timeout in milliseconds. The default value is 2
     * minutes (120000 milliseconds).
     *
     * @return long command timeout in milliseconds
     */
    public long getTimeoutMillis() {
        return timeout;
    }

    /**
     * Returns the send command timeout in milliseconds. The default value is 2
     * minutes (120000 milliseconds).
     *
     * @return token send timeout in milliseconds
     */
    public long getSendTimeout() {
        return sendTimeout;
    }

    /**
     * Sets the command timeout in milliseconds. The default value is 2 minutes
     * (120000 milliseconds).
     *
     * @param value command timeout in milliseconds
     *
     * @see #setTimeoutMillis(long)
     */
    public void setTimeout(long value) {
        setTimeoutMillis(value);
    }

    /**
     * Sets the command timeout in milliseconds. The default value is 2 minutes
     * (120000 milliseconds).
     *
     * @param value command timeout in milliseconds
     */
    public void setTimeoutMillis(long value) {
        timeout = value;
    }

    /**
     * Sets the send command timeout in milliseconds. The default value is 2
     * minutes (120000 milliseconds).
     *
     * @param value token send timeout in milliseconds
     */
    public void setSendTimeout(long value) {
        sendTimeout = value;
    }

    /**
     * Returns true if the end string is a regular expression.
     *
     * @return true if the end string is a regular expression
     */
    public boolean isEndRegex() {
        return endRegex;
    }

    /**
     * Returns true if the start string is a regular expression.
     *
     * @return true if the start string is a regular expression
     */
    public boolean isStartRegex() {
        return startRegex;
    }

    /**
     * Enables/disables regular expression matching of the end string. The
     * default value is disabled.
     *
     * @param enabled true to enable regular expression matching
     *
     * @throws TransportException if an error occurs while regex compilation
     */
    public void setEndRegex(boolean enabled) throws TransportException {
        if (enabled) {
            if (compiler == null) {
                compiler = new Perl5Compiler();
                matcher = new Perl5Matcher();
            }

            try {
                endPattern = compiler.compile(endString);
            } catch (Exception e) {
                throw new TransportException(
                        strings[20] +
                                e.getMessage());
            }
        } else {
            endPattern = null;
        }

        endRegex = enabled;
    }

    /**
     * Enables/disables regular expression matching of the start string. The
     * default value is disabled.
     *
     * @param enabled true to enable regular expression matching
     *
     * @throws TransportException if an error occurs while regex compilation
     */
    public void setStartRegex(boolean enabled) throws TransportException {
        if (enabled) {
            if (compiler == null) {
                compiler = new Perl5Compiler();
                matcher = new Perl5Matcher();
            }

            try {
                startPattern = compiler.compile(startString);
            } catch (Exception e) {
                throw new TransportException(
                        strings[19] +
                                e.getMessage());
            }
        } else {
            startPattern = null;
        }

        startRegex = enabled;
    }

    /**
     * Sets the buffer size for regex matcher window. The default value is 20.
     *
     * @param value buffer size
     */
    public void setBufferSize(int value) {
        bufferSize = value;
    }

    /**
     * Returns the buffer size for regex matcher window.
     *
     * @return the buffer size for regex matcher window
     */
    public int getBufferSize() {
        return bufferSize;
    }

    /**
     * Returns true if an error occurs when waiting for the buffer.
     *
     * @return true if an error occurs when waiting for the buffer
     */
    public boolean hasError() {
        return error;
    }

    /**
     * Sets this expect's encoding.
     *
     * @param encoding encoding to use.
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Returns this expect's encoding.
     *
     * @return encoding used.
     */
    public String getEncoding() {
        return encoding;
    }

    /**
     * Sets the error flag of the given expect.
     */
    static boolean setError(ExpectCommand expect, boolean error) {
        expect.error = error;
        return error;
    }

    /**
     * Returns the handler of the given expect.
     */
    static ExpectQueue handlerOf(ExpectCommand expect) {
        return expect.handler;
    }


    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 116;
        return chars;
    }


    private static String toString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++)
            chars[i] ^= (i % 5 == 3)
                        ? 107
                        : (i % 5 == 2)
                                ? 42
                                : (i % 5 == 1)
                                        ? 113
                                        : (i % 5 == 0)
                                                ? 11
                                                : 116;
        return (new String(chars)).intern();
    }

}
