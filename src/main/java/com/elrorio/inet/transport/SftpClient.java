package com.elrorio.inet.transport;

import com.elrorio.inet.SessionChannel;
import com.elrorio.inet.SessionManager;
import com.elrorio.inet.TerminalSize;
import com.elrorio.inet.hostkeys.Connection;
import com.elrorio.inet.hostkeys.HostKeyVerifier;
import com.elrorio.inet.hostkeys.KnownHosts;
import com.elrorio.inet.hostkeys.KnownHostsStore;
import com.elrorio.inet.hostkeys.SftpConnectionSettings;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;
import com.elrorio.util.Verifier;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * SftpClient is a command line interface to a remote shell session. Registered
 * {@link SessionListener} instances are notified of connect, disconnect and data events.
 */

public class SftpClient
{
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;

    public static final int CODE_20 = 20;
    public static final int CODE_21 = 21;

    public static final int CODE_30 = 30;
    public static final int CODE_31 = 31;

    public static final int CODE_50 = 50;
    public static final int CODE_51 = 51;

    public static final int CODE_52 = 52;
    public static final int CODE_53 = 53;
    public static final int CODE_60 = 60;

    public static final int CODE_80 = 80;
    public static final int CODE_81 = 81;
    public static final int CODE_82 = 82;
    public static final int CODE_90 = 90;
    public static final int CODE_91 = 91;
    public static final int CODE_92 = 92;
    public static final int CODE_93 = 93;
    public static final int CODE_94 = 94;
    public static final int CODE_95 = 95;
    public static final int CODE_96 = 96;
    public static final int CODE_97 = 97;
    public static final int CODE_98 = 98;
    public static final int CODE_99 = 99;
    public static final int CODE_100 = 100;

    public static final int ITEM_1 = 1;
    public static final int ITEM_2 = 2;
    public static final int ITEM_3 = 3;
    public static final int ITEM_4 = 4;
    public static final int ITEM_5 = 5;
    public static final int ITEM_6 = 6;
    public static final int ITEM_7 = 7;
    public static final int ITEM_8 = 8;
    public static final int ITEM_9 = 9;
    public static final int ITEM_10 = 10;
    public static final int ITEM_11 = 11;
    public static final int ITEM_12 = 12;
    public static final int ITEM_13 = 13;
    public static final int ITEM_14 = 14;
    public static final int ITEM_15 = 15;

    private static final String[] messages = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public static final String STRING_1 = xorDecode(toXorChars(""));

    public static final String STRING_2 = xorDecode(toXorChars(""));

    public static final String STRING_3 = xorDecode(toXorChars(""));

    public static final String STRING_4 = xorDecode(toXorChars(""));

    public static final String STRING_5 = xorDecode(toXorChars(""));

    public static final String STRING_6 = xorDecode(toXorChars(""));

    public static final String STRING_7 = xorDecode(toXorChars(""));

    public static final String STRING_8 = xorDecode(toXorChars(""));

    public static final String STRING_9 = xorDecode(toXorChars(""));

    public static final String STRING_10 = xorDecode(toXorChars(""));

    public static final String STRING_11 = xorDecode(toXorChars(""));

    public static final String STRING_12 = xorDecode(toXorChars(""));

    public static final String STRING_13 = xorDecode(toXorChars(""));

    public static final String STRING_14 = xorDecode(toXorChars(""));

    public static final String STRING_15 = xorDecode(toXorChars(""));

    public static final String STRING_16 = xorDecode(toXorChars(""));

    public static final String STRING_17 = xorDecode(toXorChars(""));

    public static final String STRING_18 = xorDecode(toXorChars(""));

    public static final String STRING_19 = xorDecode(toXorChars(""));

    public static final String STRING_20 = xorDecode(toXorChars(""));

    public static final String STRING_21 = xorDecode(toXorChars(""));

    public static final String STRING_22 = xorDecode(toXorChars(""));

    public static final String STRING_23 = xorDecode(toXorChars(""));

    public static final String STRING_24 = xorDecode(toXorChars(""));

    public static final String STRING_25 = xorDecode(toXorChars(""));

    public static final String STRING_26 = xorDecode(toXorChars(""));

    public static final String STRING_27 = xorDecode(toXorChars(""));

    public static final String STRING_28 = xorDecode(toXorChars(""));

    public static final String STRING_29 = xorDecode(toXorChars(""));

    public static final String STRING_30 = xorDecode(toXorChars(""));

    public static final String STRING_31 = xorDecode(toXorChars(""));

    public static final String STRING_32 = xorDecode(toXorChars(""));

    public static final String STRING_33 = xorDecode(toXorChars(""));

    public static final String STRING_34 = xorDecode(toXorChars(""));

    public static final String STRING_35 = xorDecode(toXorChars(""));

    public static final String STRING_36 = xorDecode(toXorChars(""));

    public static final String STRING_37 = xorDecode(toXorChars(""));

    public static final String STRING_38 = xorDecode(toXorChars(""));

    public static final String STRING_39 = xorDecode(toXorChars(""));

    public static final String STRING_40 = xorDecode(toXorChars(""));

    public static final String STRING_41 = xorDecode(toXorChars(""));

    public static final String STRING_42 = xorDecode(toXorChars(""));

    public static final String STRING_43 = xorDecode(toXorChars(""));

    public static final String STRING_44 = xorDecode(toXorChars(""));

    public static final String STRING_45 = xorDecode(toXorChars(""));

    public static final String STRING_46 = xorDecode(toXorChars(""));

    public static final String STRING_47 = xorDecode(toXorChars(""));

    public static final String STRING_48 = xorDecode(toXorChars(""));

    public static final String STRING_49 = xorDecode(toXorChars(""));

    public static final String STRING_50 = xorDecode(toXorChars(""));

    public static final String STRING_51 = xorDecode(toXorChars(""));

    public static final String STRING_52 = xorDecode(toXorChars(""));

    public static final String STRING_53 = xorDecode(toXorChars(""));

    public static final String STRING_54 = xorDecode(toXorChars(""));

    public static final String STRING_55 = xorDecode(toXorChars(""));

    public static final String STRING_56 = xorDecode(toXorChars(""));

    public static final String STRING_57 = xorDecode(toXorChars(""));

    public static final String STRING_58 = xorDecode(toXorChars(""));

    // Default terminal column count
    private static final int KEEP_ALIVE_INTERVAL = 80;

    // Default number of rows in the terminal
    private static final int DEFAULT_TERMINAL_ROWS = 24;

    // Default terminal width in pixels
    private static final int DEFAULT_TERMINAL_WIDTH = 640;

    // Default terminal height in pixels
    private static final int DEFAULT_TERMINAL_HEIGHT = 480;

    private static final int DEFAULT_PORT = 22;

    private static final int DEFAULT_TIMEOUT = 30000;

    private static final int DEFAULT_INPUT_BUFFER_SIZE = 65535;

    private static final int DEFAULT_OUTPUT_BUFFER_SIZE = 32 * 1024;

    private final Vector listeners = new Vector();

    private Logger logger = new Logger(Logger.Level.OFF, System.out);

    private SftpConnectionSettings connectionParameters = null;

    private ConnectionFactory factory = null;

    private SessionManager connection = null;

    private SessionChannel session = null;

    private int inputBufferSize;

    private int outputBufferSize;

    private String clientVersion;

    private int keepAliveInterval;

    private int terminalRows;

    private int terminalWidth;

    private int terminalHeight;

    private boolean monitored;

    private boolean compressed;

    private String remoteDescription;

    /**
     * Constructs an SFTP client using the specified connection parameters
     *
     * @param connectionParameters to connect with, typically host/port/user/password
     */

    public SftpClient(SftpConnectionSettings connectionParameters)
    {
        this(connectionParameters, new ConnectionFactory());

        factory.getSessionFactory().setListener(new KnownHostsStore(connectionParameters.getKnownHosts()));
    }

    public SftpClient(String host, int port, String username, String password)
    {
        this(host, port, username, password, new ConnectionFactory());
    }

    public SftpClient(String host, int port, String username)
    {
        this(host, port, username, "");
    }

    public SftpClient(String host, int port, String username, String password, ConnectionFactory factory)
    {
        this(new SftpConnectionSettings(host, port, username, password), factory);

        connectionParameters.setTimeout(DEFAULT_TIMEOUT);
    }

    public SftpClient(String host, String username, String password)
    {
        this(host, DEFAULT_PORT, username, password);
    }

    public SftpClient(String host, String username)
    {
        this(host, username, "");
    }

    public SftpClient(SftpConnectionSettings connectionParameters, ConnectionFactory factory)
    {
        super();

        inputBufferSize = DEFAULT_INPUT_BUFFER_SIZE;

        outputBufferSize = DEFAULT_OUTPUT_BUFFER_SIZE;

        clientVersion = STRING_58;

        keepAliveInterval = KEEP_ALIVE_INTERVAL;

        terminalRows = DEFAULT_TERMINAL_ROWS;

        terminalWidth = DEFAULT_TERMINAL_WIDTH;

        terminalHeight = DEFAULT_TERMINAL_HEIGHT;

        monitored = true;

        compressed = false;

        remoteDescription = null;

        Assert.notNull(connectionParameters);

        Assert.notNull(factory);

        Verifier verifier = new Verifier();

        if (!verifier.isValid())
        {
            throw new RuntimeException(verifier.getMessage());
        }

        this.connectionParameters = new SftpConnectionSettings(connectionParameters);

        this.factory = factory;
    }

    /**
     * Gets the hostname of the server that the client is, or will be, connected to
     *
     * @return the hostname
     */

    public String getHost()
    {
        return connectionParameters.getHost();
    }

    /**
     * Gets the port that the client is, or will be, connected to
     *
     * @return the port
     */

    public int getPort()
    {
        return connectionParameters.getPort();
    }

    /**
     * True if the monitor thread is enabled
     *
     * @return true if monitored
     */

    public boolean isMonitored()
    {
        return monitored;
    }

    /**
     * Sets whether the monitor thread is started when the client connects.
     */

    public void setMonitored(boolean mon)
    {
        monitored = mon;
    }

    /**
     * Registers a session listener with the client
     *
     * @param listener to add
     */

    public void addListener(SessionListener listener)
    {
        synchronized (listeners)
        {
            listeners.addElement(listener);
        }
    }

    /**
     * Removes a session listener from the client
     *
     * @param listener the listener to remove
     */

    public void removeListener(SessionListener listener)
    {
        synchronized (listeners)
        {
            listeners.remove(listener);
        }
    }

    /**
     * Enables or disables logging for this client instance.
     *
     * @param loggingEnabled to set or unset logging
     */

    public synchronized void setLoggingEnabled(boolean loggingEnabled)
    {
        Logger.Level level = loggingEnabled ? Logger.Level.FINE : Logger.Level.OFF;

        factory.setLevel(level);

        logger.setLevel(level);
    }

    /**
     * Returns the state of logging for this client instance.
     *
     * @return true if currently logging
     */

    public synchronized boolean isLoggingEnabled()
    {
        return logger.getLevel() != Logger.Level.OFF;
    }

    /**
     * Gets the active log stream for this client instance.
     *
     * @return the PrintStream in use
     */

    public synchronized PrintStream getLogStream()
    {
        return logger.getStream();
    }

    /**
     * Sets the active log stream for this client instance.
     *
     * @param stream the stream to use for logging
     * @exception IllegalStateException if called while the client is connected
     */

    public synchronized void setLogStream(PrintStream stream)
    {
        if (isConnected())
        {
            throw new IllegalStateException(messages[3]);
        }

        logger.close();

        factory.setLogStream(stream);

        logger = factory.createLogger();
    }

    /**
     * Sets the client version string that is sent when the session is requested on connect.
     *
     * @param clientVersion to use on connect
     */

    public void setClientVersion(String clientVersion)
    {
        Assert.notNull(clientVersion);

        this.clientVersion = clientVersion;
    }

    /**
     * True if session compression is enabled
     *
     * @return true if compressed
     */

    public boolean isCompressed()
    {
        return compressed;
    }

    /**
     * True to set session compression.
     */

    public void setCompressed(boolean compressed)
    {
        this.compressed = compressed;
    }

    /**
     * Gets the connection timeout
     *
     * @return the timeout
     */

    public int getTimeout()
    {
        return connectionParameters.getTimeout();
    }

    /**
     * Sets the connection timeout
     *
     * @param timeout the connection timeout
     */

    public void setTimeout(int timeout)
    {
        connectionParameters.setTimeout(timeout);
    }

    /**
     * Gets the connection retry count.
     *
     * @return the current retries
     */

    public int getRetries()
    {
        return connectionParameters.getRetries();
    }

    /**
     * Sets the connection retry count.
     *
     * @param retries the number of retries
     */

    public void setRetries(int retries)
    {
        connectionParameters.setRetries(retries);
    }

    /**
     * Gets the list of known hosts
     *
     * @return the known hosts, or null if the host key policy does not use known hosts
     */

    public KnownHosts getKnownHosts()
    {
        HostKeyVerifier policy = factory.getSessionFactory().getListener();

        return policy instanceof KnownHostsStore ? ((KnownHostsStore)policy).getKnownHosts() : null;
    }

    /**
     * Allows the user to maintain free-form descriptive information about the remote party. This data
     * is ignored by the client.
     *
     * @param description about the remote party
     */

    public void setRemoteDescription(String description)
    {
        remoteDescription = description;
    }

    /**
     * Gets the remote party description
     *
     * @return description
     */

    public String getRemoteDescription()
    {
        return remoteDescription;
    }

    /**
     * True if there is an active session connection to the remote server
     *
     * @return true if connected
     */

    public synchronized boolean isConnected()
    {
        return session != null && !session.isClosed();
    }

    /**
     * Connects to the remote server
     *
     * @exception TransportException if the connection cannot be established
     */

    public synchronized void connect()
            throws TransportException
    {
        try
        {
            ConnectionParameters params = connectionParameters.getConnectionParameters();

            Connection auth = connectionParameters;

            connection = factory.createSession(params, auth);

            session = connection.openChannel(inputBufferSize, outputBufferSize);

            try
            {
                requestPty(clientVersion, keepAliveInterval, terminalRows, buildHello());
            }
            catch (TransportException e)
            {
            }

            try
            {
                sendKeepAlive();
            }
            catch (Exception e)
            {
            }

            // Fire this event before starting the monitor
            fireConnected();

            // Start the output monitor
            startMonitor();
        }
        catch (Exception e)
        {
            throw new TransportException(e.getMessage(), e);
        }
    }

    /**
     * Disconnects from the remote server
     */

    public synchronized void disconnect()
    {
        try
        {
            Thread.sleep(1000);
        }
        catch (Exception e)
        {
        }

        if (isConnected())
        {
            session.disconnect();
        }

        connection.close();

        session = null;

        connection = null;

        fireDisconnected();
    }

    /**
     * Gets an input stream to read raw data from the console session.
     *
     * @return the data input stream
     */

    public synchronized InputStream getInputStream()
    {
        ensureConnected();

        return session.getInputStream();
    }

    /**
     * Gets an output stream to write data to the remote process
     *
     * @return the data output stream
     */

    public synchronized OutputStream getOutputStream()
    {
        ensureConnected();

        return session.getOutputStream();
    }

    /**
     * Sends a single command to the server
     *
     * @param command the command to send
     * @exception TransportException if the command cannot be sent
     */

    public synchronized void sendCommand(String command)
            throws TransportException
    {
        Assert.notNull(command);

        ensureConnected();

        try
        {
            session.sendCommand(command);
        }
        catch (Exception e)
        {
            throw new TransportException(e.getMessage(), e);
        }
    }

    /**
     * Sends a window change to the server. This operation has the effect of resizing the remote terminal
     * on the server.
     *
     * @param rows to set the terminal height in
     * @param cols to set the terminal width in chars
     * @param width of the window
     * @param height of the window
     * @exception TransportException if the command cannot be sent
     */

    public synchronized void sendWindowChange(int rows, int cols, int width, int height)
            throws TransportException
    {
        try
        {
            session.sendSetting(new TerminalSize(cols, rows, width, height));
        }
        catch (Exception e)
        {
            throw new TransportException(e.getMessage(), e);
        }
    }

    /**
     * Starts the output monitor thread. The method is provided with overriding
     * in a derived class. Setting monitored = false make this method a no-op
     */

    protected void startMonitor()
    {
        if (monitored)
        {
            Runnable task = new StreamReader(this, getInputStream());

            Thread monitor = new Thread(task);

            monitor.setName(messages[4]);

            monitor.setDaemon(true);

            monitor.start();
        }
    }

    protected void logFine(String text)
    {
        logger.fine(text);
    }

    private byte[] buildHello()
    {
        MessageCodec codec = new MessageCodec(new MessageType[]{new HelloType()});

        List list = new ArrayList();

        list.add(new CompressionMessage(compressed));

        return codec.encode((Message[])list.toArray(new Message[list.size()]));
    }


    protected void ensureConnected()
    {
        if (!isConnected())
        {
            throw new IllegalStateException(messages[0]);
        }
    }

    protected synchronized void requestPty(String termName, int columns, int rows, byte[] options)
            throws TransportException
    {
        Assert.notNull(termName);

        Assert.greater(columns, 0L, messages[2] + columns);

        Assert.greater(rows, 0L, messages[1] + rows);

        ensureConnected();

        TerminalSize setting = new TerminalSize(columns, rows, terminalWidth, terminalHeight);

        try
        {
            session.sendRequest(termName, setting, options);
        }
        catch (Exception e)
        {
            throw new TransportException(e.getMessage(), e);
        }
    }

    protected synchronized void sendKeepAlive()
            throws TransportException
    {
        ensureConnected();

        try
        {
            session.sendClose();
        }
        catch (Exception e)
        {
            throw new TransportException(e.getMessage(), e);
        }
    }

    protected void fireConnected()
    {
        List copy = copyListeners();

        ConnectedEvent e = new ConnectedEvent(this, getHost(), getPort());

        for (int i = 0; i < copy.size(); i++)
        {
            ((SessionListener)copy.get(i)).onConnected(e);
        }
    }

    protected void fireDisconnected()
    {
        List copy = copyListeners();

        DisconnectedEvent e = new DisconnectedEvent(this, getHost(), getPort());

        for (int i = 0; i < copy.size(); i++)
        {
            ((SessionListener)copy.get(i)).onDisconnected(e);
        }
    }

    protected void fireEvent(String data)
    {
        List copy = copyListeners();

        DataEvent e = new DataEvent(this, data);

        for (int i = 0; i < copy.size(); i++)
        {
            ((SessionListener)copy.get(i)).onData(e);
        }
    }

    protected List copyListeners()
    {
        synchronized (listeners)
        {
            return new ArrayList(listeners);
        }
    }

    private static char[] toXorChars(String source)
    {
        char[] chars = source.toCharArray();
        if(chars.length == 1)
        {
            chars[0] ^= 0x44;
        }
        return chars;
    }

    private static String xorDecode(char[] chars)
    {
        for (int i = 0, n = chars.length; i < n; i++)
        {
            char c = chars[i];
            int mask = 0;
            switch(i % 5){
                case 0: mask = 0x0a; break;
                case 1: mask = 0x1b; break;
                case 2: mask = 0x0a; break;
                case 3: mask = 0x3a; break;
                default: mask = 0x44; break;
            }
            chars[i] = (char)(c ^ mask);
        }
        return new String(chars).intern();
    }


    static String getRemoteDescriptionOf(SftpClient client)
    {
        return client.remoteDescription;
    }
}
