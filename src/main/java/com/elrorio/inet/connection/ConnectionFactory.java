/*
 * Holds client settings (logging, timeouts, secure or plain transport, text encoding, properties,
 * an optional forced version) and a table from integer version codes to client classes, and uses
 * them in connect to build a ProtocolClient. connect picks a transport, opens a Connection through
 * a TransportConnector, and instantiates the registered class through ProtocolClient.create. With
 * no forced version it first tries code 3. If the server answers with another version, it reopens
 * the connection and builds the client for the server's version. Every failure closes the
 * connection and leaves as a ClientException or CredentialsRefusedException.
 */
package com.elrorio.inet.connection;

import com.elrorio.inet.DnsClient;
import com.elrorio.inet.ChainedIOException;
import com.elrorio.inet.ProtocolClient4;
import com.elrorio.inet.file.ProtocolHandler;
import com.elrorio.inet.file.ProtocolHandlers;
import com.elrorio.inet.transport.NamedTransport;
import com.elrorio.inet.transport.PlainTransport;
import com.elrorio.inet.transport.SecureTransport;
import com.elrorio.inet.transport.Transport;
import com.elrorio.inet.transport.TransportConnector;
import com.elrorio.inet.transport.TransportSettings;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.inet.ProtocolClient2;
import com.elrorio.inet.UInt32;
import com.elrorio.inet.ProtocolSession2;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;

import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Only connect is synchronized and only serviceTypes is a synchronized map; every other setting is
 * a plain field read by connect, createLog and createClient.
 */
public class ConnectionFactory
{
    private static final int defaultPort = 32368;
    private static final int defaultTimeout = 32368;
    /**
     * Marks that no version is forced; setForcedVersion skips its registration check for this
     * value.
     */
    public final static int NONE = -1;
    /**
     * The version code connect tries first when none is forced; the constructor maps code 3 to
     * DnsClient.
     */
    private final static UInt32 retryPolicy =
            new UInt32(3L);
    /**
     * Passed to every TransportConnector; setLogLevel and setLogStream push into it, but
     * setLogSettings replaces it without touching logLevel or logStream, so createLog and the
     * transport can then log differently.
     */
    private TransportSettings logSettings =
            new TransportSettings();
    private Logger.Level logLevel = Logger.Level.OFF;
    private PrintStream logStream = System.out;
    private String clientName = "";
    private ProtocolHandler protocolHandler = ProtocolHandlers.getDefault();
    /**
     * Copied on the way in and on the way out, so callers never hold the live map.
     */
    private Map properties = new HashMap();
    private int connectTimeout = defaultTimeout;
    private int readTimeout = defaultTimeout;
    /**
     * Keys are UInt32 wrappers made fresh on every call, so register, lookup and remove rely on
     * UInt32 equality, not identity.
     */
    private final Map serviceTypes =
            Collections.synchronizedMap(new HashMap());
    private int forcedVersion = NONE;
    private boolean secure = true;
    /**
     * An instance initializer, so it runs after the static block has filled strings; createClient
     * copies this value into each new client.
     */
    private String encoding = strings[1];
    private static final String[] strings;

    /**
     * Registers codes 0 to 4; a later registerService with the same code replaces the class.
     */
    public ConnectionFactory()
    {
        registerService(0,
                ProtocolSession2.class);
        registerService(1,
                ProtocolClient.class);
        registerService(2, ProtocolClient2.class);
        registerService(3, DnsClient.class);
        registerService(4, ProtocolClient4.class);
    }

    public Logger.Level getLogLevel()
    {
        return logLevel;
    }

    /**
     * Updates both the transport settings and the field createLog reads, so the two stay in step.
     */
    public void setLogLevel(Logger.Level logLvl)
    {
        logSettings.setLogLevel(logLvl);
        this.logLevel = logLvl;
    }

    public PrintStream getLogStream()
    {
        return logStream;
    }

    public void setLogStream(PrintStream logStream)
    {
        logSettings.setLogStream(logStream);
        this.logStream = logStream;
    }

    /**
     * A new log is built on each call from the current level and stream; the ProtocolClient
     * constructor opens it and close closes it.
     */
    public ClientLog createLog()
    {
        return new ClientLog(logLevel, logStream);
    }

    public TransportSettings getLogSettings()
    {
        return logSettings;
    }

    public void setLogSettings(
            TransportSettings logSettings)
    {
        Assert.notNull(logSettings);
        this.logSettings = logSettings;
    }

    public String getClientName()
    {
        return clientName;
    }

    public void setClientName(String clientName)
    {
        Assert.notNull(clientName);
        this.clientName = clientName;
    }

    public ProtocolHandler getProtocolHandler()
    {
        return protocolHandler;
    }

    public void setProtocolHandler(ProtocolHandler protocolHandler)
    {
        this.protocolHandler = protocolHandler;
    }

    /**
     * Returns a copy, so edits to the result do not reach this factory.
     */
    public Map getProperties()
    {
        return new HashMap(properties);
    }

    public void setProperties(Map properties)
    {
        Assert.notNull(properties);
        this.properties = new HashMap(properties);
    }

    public int getConnectTimeout()
    {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout)
    {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout()
    {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout)
    {
        this.readTimeout = readTimeout;
    }

    /**
     * The class must have a public (Connection, ConnectionFactory) constructor, because
     * ProtocolClient.create looks it up with getConstructor.
     */
    public void registerService(int code, Class impl)
    {
        Assert.notNull(impl);
        serviceTypes.put(new UInt32(code), impl);
    }

    /**
     * setForcedVersion checks registration only when called, so removing a code afterwards is not
     * checked again.
     */
    public void unregisterService(int code)
    {
        serviceTypes.remove(new UInt32(code));
    }

    public boolean isServiceRegistered(int code)
    {
        return serviceTypes.containsKey(new UInt32(code));
    }

    public boolean isSecure()
    {
        return secure;
    }

    public void setSecure(boolean secure)
    {
        this.secure = secure;
    }

    public String getEncoding()
    {
        return encoding;
    }

    public void setEncoding(String encoding)
    {
        Assert.isValidString(encoding);
        this.encoding = encoding;
    }

    /**
     * Synchronized, so one factory runs one connect at a time; authInfo supplies the username
     * reported when credentials are refused.
     */
    public synchronized ProtocolClient connect(
            ConnectionParameters connectInfo, com.elrorio.inet.hostkeys.Connection authInfo)
            throws ClientException
    {
        // Chosen on each call, so changes to secure and the timeouts apply to the next connect.
        Transport protocol = secure ?
                new SecureTransport(connectTimeout, readTimeout) :
                new PlainTransport(connectTimeout, readTimeout);
        Connector c =
                new TransportConnector(
                        logSettings,
                        connectInfo,
                        authInfo,
                        new NamedTransport(protocol, strings[2]));

        Connection conn = null;
        try
        {
            conn = c.openConnection();
            // A forced version skips negotiation, so a version mismatch here is not retried and
            // reaches the generic handler.
            if (forcedVersion != NONE)
            {
                return createClient(forcedVersion, conn);
            }
            try
            {
                // Example: code 3 is sent in the handshake and the server answers 2; checkVersion
                // throws ProtocolVersionException(3, 2), create rethrows it unwrapped, and the
                // handler below reconnects and builds the client for code 2.
                return createClient(retryPolicy.toInt(), conn);
            }
            catch (ProtocolVersionException b)
            {
                // the server answered with another version: reconnect using it
                conn.close();
                conn = c.openConnection();
                // A second failure is not caught by the inner handler, so it goes to the outer
                // handlers below.
                return createClient(b.getServerVersion(), conn);
            }
        }
        catch (ChainedIOException failure)
        {
            // Failures from opening the connection or building the client arrive here; only the
            // host and username are passed on.
            if (conn != null)
            {
                conn.close();
            }
            throw new CredentialsRefusedException(
                    connectInfo.getHost(), authInfo.getUsername());
        }
        catch (Exception e)
        {
            if (conn != null)
            {
                conn.close();
            }
            // Unwraps a ClientException to its inner cause so the rethrown exception does not nest
            // one ClientException inside another.
            Exception cause = null;
            if (e instanceof ClientException)
            {
                cause = ((ClientException) e).getException();
            }
            else
            {
                cause = e;
            }
            throw new ClientException(e.getMessage(), cause);
        }
    }

    /**
     * Looks the class up by version code; the encoding is set after construction, so the handshake
     * runs with the client's own default encoding.
     */
    private ProtocolClient createClient(int mode, Connection c)
            throws ClientException
    {
        ProtocolClient result = ProtocolClient.create(
                (Class) serviceTypes.get(new UInt32(mode)), c, this);
        result.setEncoding(encoding);
        return result;
    }

    public int getForcedVersion()
    {
        return forcedVersion;
    }

    /**
     * Non-NONE values must already be registered, or the assertion fails with strings[0] followed
     * by the code.
     */
    public void setForcedVersion(int forcedVersion)
    {
        if (forcedVersion != NONE)
        {
            Assert.isTrue(isServiceRegistered(forcedVersion),
                    strings[0] + (forcedVersion));
        }
        this.forcedVersion = forcedVersion;
    }

    /**
     * Fills the message table before any instance exists, which the encoding field initializer
     * relies on.
     */
    static
    {
        String being = "";
        strings = new String[]{
                decode(toChars(being)),
                decode(toChars(being)),
                decode(toChars(being))
        };
    }

    /**
     * Copies the characters; XOR with zero changes nothing, so a single-character input is XORed
     * with 107 only.
     */
    private static char[] toChars(final String arg)
    {
        char[] out = arg.toCharArray();
        if (out.length == 1)
        {
            out[0] = (char) (out[0] ^ 0 ^ 107 ^ 0 ^ 0);
        }
        return out;
    }

    /**
     * XORs each character in place with one of five keys chosen by position modulo 5, so positions
     * 0 and 5 both use 43, then interns the result.
     */
    private static String decode(final char[] out0)
    {
        final char[] out = out0;
        for (int i = 0, n = out.length; i < n; i++)
        {
            int index = i % 5;
            char c = out[i];
            switch (index)
            {
                case 0:
                    c = ((char) (c ^ 43));
                    break;
                case 1:
                    c = ((char) (c ^ 38));
                    break;
                case 2:
                    c = ((char) (c ^ 44));
                    break;
                case 3:
                    c = ((char) (c ^ 27));
                    break;
                default:
                    c = ((char) (c ^ 107));
            }
            out[i] = c;
        }
        return new String(out).intern();
    }
}
