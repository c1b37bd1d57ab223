/*
 * Talks to a file server over a Connection, one request and one reply at a time. Each call writes
 * a Message through MessageWriter, reads one reply through MessageReader, and checks the reply's
 * type and status. MessageReader builds replies from the type codes that registerTypes maps to
 * classes. The public constructor registers those types, sends the version handshake and stores
 * the server's extensions; a version mismatch raises ProtocolVersionException, which
 * ConnectionFactory uses to retry. Replies are checked in three ways: an ack needs status 0, a
 * typed reply treats any status as an error, and reads and listings treat status 1 as the end.
 */
package com.elrorio.inet.connection;

import com.elrorio.inet.PathMessage;
import com.elrorio.inet.DeleteMessage;
import com.elrorio.inet.PathEntry;
import com.elrorio.inet.PathAttrsMessage;
import com.elrorio.inet.AttributedRecord;
import com.elrorio.inet.AttributesMessage;
import com.elrorio.inet.PathMessage2;
import com.elrorio.inet.RawMessage;
import com.elrorio.inet.StatusMessage;
import com.elrorio.inet.DataPacket;
import com.elrorio.inet.HandleAttributesMessage;
import com.elrorio.inet.ExtensionsMessage;
import com.elrorio.inet.ReadRequest;
import com.elrorio.inet.HandleStatMessage;
import com.elrorio.inet.HandleResponse;
import com.elrorio.inet.VersionMessage;
import com.elrorio.inet.LinkStatMessage;
import com.elrorio.inet.SetAttributesMessage;
import com.elrorio.inet.NameListPacket;
import com.elrorio.inet.file.AccessMask;
import com.elrorio.inet.file.FileResource;
import com.elrorio.inet.file.OpenOptions;
import com.elrorio.inet.file.ProtocolHandler;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.SerializableBase;
import com.elrorio.inet.FileMessage;
import com.elrorio.inet.ReadMessage;
import com.elrorio.inet.SessionInfo;
import com.elrorio.inet.HandleMessage;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ProtocolClient implements ProtocolHandler, java.io.Closeable
{
    /**
     * The constructor signature every class passed to create must expose publicly; assigned in the
     * static block.
     */
    private static final Class[] CONSTRUCTOR_TYPES;
    public static final int DEFAULT_MODE = 1;
    /**
     * The version announced in the handshake; the server must answer with the same number.
     */
    protected int mode = 0;
    protected Connection connection = null;
    protected MessageReader input = null;
    protected MessageWriter output = null;
    /**
     * Filled by the handshake with byte-array values keyed by extension name.
     */
    protected Map extensions = Collections.synchronizedMap(new HashMap()); //<String, byte[]>
    /**
     * An instance initializer, run after the static block has filled strings; ConnectionFactory
     * overwrites it after construction.
     */
    private String encoding = strings[4];
    protected final ClientLog log;
    private static final String[] strings;

    /**
     * On any failure the connection is closed before rethrowing, so callers must not reuse it; a
     * ProtocolVersionException from the constructor is rethrown unwrapped so
     * ConnectionFactory.connect can catch it.
     */
    public static ProtocolClient create(
            Class clientClass,
            Connection c,
            ConnectionFactory settings)
            throws ClientException
    {
        try
        {
            Object[] args = new Object[]{c, settings};
            return (ProtocolClient) clientClass
                    .getConstructor(CONSTRUCTOR_TYPES)
                    .newInstance(args);
        }
        catch (InvocationTargetException e)
        {
            c.close();
            Throwable cause = e.getTargetException();
            if (cause instanceof ProtocolVersionException)
            {
                throw ((ProtocolVersionException) cause);
            }
            throw new ClientException(e.getMessage(), e);
        }
        catch (Exception e)
        {
            // Also reached when clientClass is null or has no matching public constructor.
            c.close();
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
     * Order matters: streams and log come first, types are registered before handshake reads its
     * reply, and the protected constructor does neither step, so subclasses using it must.
     */
    public ProtocolClient(Connection c, ConnectionFactory settings)
            throws IOException
    {
        this(DEFAULT_MODE, c, settings);
        registerTypes();
        handshake();
    }

    /**
     * Opens the log here, so every later request and reply can be logged.
     */
    protected ProtocolClient(int mode, Connection c, ConnectionFactory settings)
            throws IOException
    {
        Assert.notNull(c);
        this.mode = mode;
        connection = c;
        input = new MessageReader(connection.getInputStream());
        output = new MessageWriter(connection.getOutputStream());
        log = settings.createLog();
        log.open();
    }

    /**
     * Maps wire type codes to reply classes; 2 is the ExtensionsMessage the handshake expects.
     */
    protected void registerTypes()
    {
        registerType(105, AttributesMessage.class);
        registerType(103, DataPacket.class);
        registerType(102, HandleResponse.class);
        registerType(104, NameListPacket.class);
        registerType(101, StatusMessage.class);
        registerType(2, ExtensionsMessage.class);
    }

    public void registerType(int type, Class implementor)
    {
        input.register(type, implementor);
    }

    public void unregisterType(int type)
    {
        input.unregister(type);
    }

    public boolean hasType(int type)
    {
        return input.isRegistered(type);
    }

    /**
     * Any reply other than ExtensionsMessage closes the client and throws; server extensions are
     * merged only after the version check passes.
     */
    protected void handshake()
            throws ClientException
    {
        VersionMessage versionRequest = new VersionMessage(mode);
        Message response = sendRequest(versionRequest);
        if (!(response instanceof ExtensionsMessage))
        {
            close();
            throw new UnexpectedResponseException(strings[0], versionRequest, response);
        }
        ExtensionsMessage extensions = ((ExtensionsMessage) response);
        int version = extensions.getVersion();
        checkVersion(version);
        this.extensions.putAll(extensions.getExtensions());
    }

    /**
     * Example: mode 3 and server version 2 close the client and throw ProtocolVersionException(3,
     * 2).
     */
    protected void checkVersion(int version)
            throws ProtocolVersionException
    {
        if (mode != version)
        {
            close();
            throw new ProtocolVersionException(mode, version);
        }
    }

    /**
     * Closes a client that was dropped without close.
     */
    @Override
    protected void finalize()
            throws Throwable
    {
        if (!isClosed())
        {
            close();
        }
        super.finalize();
    }

    /**
     * Repeat calls return early because isClosed reads the connection state; the log is closed
     * last.
     */
    public synchronized void close()
    {
        if (isClosed())
        {
            return;
        }
        input.close();
        output.close();
        connection.close();
        log.close();
    }

    public synchronized boolean isClosed()
    {
        return connection.isClosed();
    }

    public int getMode()
    {
        return mode;
    }

    public Connection getConnection()
    {
        return connection;
    }

    public boolean hasExtension(String name)
    {
        return extensions.containsKey(name);
    }

    public byte[] getExtensionBytes(String name)
    {
        return (byte[]) extensions.get(name);
    }

    public String getExtensionText(String name)
    {
        byte[] bytes = getExtensionBytes(name);
        // new String(bytes) decodes with the platform default charset, not the client's encoding
        // field.
        return bytes != null ? new String(bytes) : null;
    }

    //
    // Client API
    //

    public FileResource openResource(String name)
    {
        // Builds a RemoteFile2 locally; no request is sent here.
        Assert.notNull(name);
        return new RemoteFile2(name, this);
    }

    /** {@link #openResource} as the file that {@link RemoteFileClient} works on. */
    public VirtualFile getFile(String name)
    {
        return (VirtualFile) openResource(name);
    }

    /** {@link #openResourceFrom} as the file that {@link RemoteFileClient} works on. */
    public VirtualFile getFile(VirtualFile dir, String name)
    {
        return (VirtualFile) openResourceFrom((FileResource) dir, name);
    }

    public FileResource openResourceFrom(FileResource parent, String name)
    {
        Assert.notNull(parent);
        Assert.notNull(name);
        // The parent must be a RemoteFile2, otherwise the assertion fails with strings[3].
        Assert.isTrue(parent instanceof RemoteFile2, strings[3]);
        return new RemoteFile2((RemoteFile2) parent, name, this);
    }

    public FileResource openResourceWith(FileResource parent, String name, SessionInfo attrs)
    {
        Assert.notNull(parent);
        Assert.notNull(name);
        Assert.isTrue(parent instanceof RemoteFile2, strings[3]);
        return new RemoteFile2((RemoteFile2) parent, name, attrs, this);
    }

    /**
     * Synchronized so each request is paired with its own reply even when several threads share
     * one client.
     */
    public synchronized Message sendRequest(Message request)
            throws ClientException
    {
        Assert.notNull(request);
        writeRequest(request);
        return readResponse();
    }

    /**
     * Succeeds only on a StatusMessage with code 0.
     */
    protected synchronized void sendAndCheck(Message request)
            throws ClientException
    {
        checkAck(request, sendRequest(request));
    }

    protected void writeRequest(Message request)
            throws ClientException
    {
        try
        {
            // Logged before writing, so a failed write still shows in the log; ClientException
            // passes through as is and anything else is wrapped.
            log.logRequest(request);
            output.write(request);
        }
        catch (Exception e)
        {
            log.error(e.getMessage());
            if (e instanceof ClientException)
            {
                throw ((ClientException) e);
            }
            throw new ClientException(e.getMessage(), e);
        }
    }

    protected Message readResponse()
            throws ClientException
    {
        // Only IOException is wrapped; runtime exceptions from the reader pass through.
        try
        {
            Message response = input.read();
            log.logResponse(response);
            return response;
        }
        catch (IOException e)
        {
            log.error(e.getMessage());
            throw new ClientException(e.getMessage(), e);
        }
    }

    /**
     * Sends the name, access mask, open options and initial attributes, and returns the server's
     * handle bytes.
     */
    public byte[] openHandle(String name, AccessMask acc,
                             OpenOptions act, SessionInfo initAttrs)
            throws ClientException
    {
        return requestHandle(
                new SerializableBase(
                        name,
                        acc,
                        act,
                        initAttrs));
    }

    protected byte[] requestHandle(SerializableBase handleMessage)
            throws ClientException
    {
        // Any status reply here is an error, because success is a HandleResponse.
        Message response = sendRequest(handleMessage);
        checkResponse(handleMessage, response);
        if (!(response instanceof HandleResponse))
        {
            throw new UnexpectedResponseException(strings[0], handleMessage, response);
        }
        return ((HandleResponse) response).getHandle();
    }

    public void sendRaw(byte[] message)
            throws ClientException
    {
        sendAndCheck(new RawMessage(message));
    }

    /**
     * Returns null at end of data: a status reply with code 1 means end, and any other code
     * throws.
     */
    public byte[] readData(byte[] handle, long offset, int length)
            throws ClientException
    {
        ReadMessage readMessage = new ReadMessage(handle, offset, length);
        Message response = sendRequest(readMessage);
        if (response instanceof StatusMessage)
        {
            checkStatus(readMessage, response);
            return null;
        }
        if (!(response instanceof DataPacket))
        {
            throw new UnexpectedResponseException(strings[0], readMessage, response);
        }
        return ((DataPacket) response).getData();
    }

    public void writeData(byte[] handle, long offset, byte[] data)
            throws ClientException
    {
        // Sends a ReadRequest carrying the data and requires an ack with code 0.
        sendAndCheck(new ReadRequest(handle, offset, data));
    }

    public void delete(String name)
            throws ClientException
    {
        try
        {
            sendAndCheck(new DeleteMessage(name));
        }
        catch (UnexpectedResponseException c)
        {
            // Passing the name lets codes 2 and 3 become NoSuchRemoteFileException and
            // FileAccessDeniedException for that file.
            throw ErrorMapper.wrapError(c, name);
        }
    }

    public void setAttributes(String path, SessionInfo attrs)
            throws ClientException
    {
        sendAndCheck(new SetAttributesMessage(path, attrs));
    }

    public void remove(String name)
            throws ClientException
    {
        sendAndCheck(new PathEntry(name));
    }

    public byte[] getHandle2(String name)
            throws ClientException
    {
        FileMessage openMessage = new FileMessage(name);
        // Same pattern as requestHandle but built from the name alone with a FileMessage.
        Message response = sendRequest(openMessage);
        checkResponse(openMessage, response);
        if (!(response instanceof HandleResponse))
        {
            throw new UnexpectedResponseException(strings[0], openMessage, response);
        }
        return ((HandleResponse) response).getHandle();
    }

    /**
     * Returns null when the server signals end with status 1, so callers repeat the call until
     * they get null.
     */
    public AttributedRecord[] listNames(byte[] handle)
            throws ClientException
    {
        HandleMessage readDirMessage = new HandleMessage(handle);
        Message response = sendRequest(readDirMessage);
        if (response instanceof StatusMessage)
        {
            checkStatus(readDirMessage, response);
            return null;
        }
        if (!(response instanceof NameListPacket))
        {
            throw new UnexpectedResponseException(strings[0], readDirMessage, response);
        }
        return ((NameListPacket) response).getNames();
    }

    public SessionInfo getAttributes(String path)
            throws ClientException
    {
        return fetchAttributes(new PathMessage2(path));
    }

    public SessionInfo getLinkAttributes(String path)
            throws ClientException
    {
        return fetchAttributes(new LinkStatMessage(path));
    }

    public SessionInfo getAttributesByHandle(byte[] handle)
            throws ClientException
    {
        return fetchAttributes(new HandleStatMessage(handle));
    }

    /**
     * Shared by the three stat variants; any status reply is an error, and success must be an
     * AttributesMessage.
     */
    protected SessionInfo fetchAttributes(Message request)
            throws ClientException
    {
        Message response = sendRequest(request);
        checkResponse(request, response);
        if (!(response instanceof AttributesMessage))
        {
            throw new UnexpectedResponseException(strings[0], request, response);
        }
        return ((AttributesMessage) response).getAttrs();
    }

    public void updateAttributes(String path, SessionInfo attrs)
            throws ClientException
    {
        sendAndCheck(new PathAttrsMessage(path, attrs));
    }

    public void setAttributesByHandle(byte[] handle, SessionInfo attrs)
            throws ClientException
    {
        sendAndCheck(new HandleAttributesMessage(handle, attrs));
    }

    public String readLink(String path)
            throws ClientException
    {
        // Needs a NameListPacket; only the first entry is used, decoded with this client's
        // encoding.
        PathMessage linkRequest = new PathMessage(path);
        Message response = sendRequest(linkRequest);

        checkResponse(linkRequest, response);
        if (!(response instanceof NameListPacket))
        {
            throw new UnexpectedResponseException(strings[0], linkRequest, response);
        }
        NameListPacket nameList = (NameListPacket) response;
        AttributedRecord[] names = nameList.getNames();
        // An empty list throws with strings[1] rather than returning null.
        if (names.length == 0)
        {
            throw new ClientException(strings[1]);
        }
        return names[0].decodeKey(encoding);
    }

    //
    // Support
    //

    protected void checkResponse(Message request, Message response)
            throws UnexpectedResponseException
    {
        // Any status, even code 0, is an error here because these callers expect a typed reply;
        // they check the other reply types themselves.
        if (response instanceof StatusMessage)
        {
            StatusMessage error = (StatusMessage) response;
            throw new UnexpectedResponseException((strings[2] + (error.getCode())),
                    request, response);
        }
    }

    protected void checkAck(Message request, Message response)
            throws UnexpectedResponseException
    {
        // A non-status reply is an error; the message carries the status code after strings[2].
        if (!(response instanceof StatusMessage))
        {
            throw new UnexpectedResponseException(strings[0], request, response);
        }
        StatusMessage error = (StatusMessage) response;
        if (error.getCode() != 0)
        {
            throw new UnexpectedResponseException((strings[2] + (error.getCode())),
                    request, response);
        }
    }

    // A status of 1 is the expected end marker for reads and listings.
    protected void checkStatus(Message operation, Message response)
            throws UnexpectedResponseException
    {
        if (!(response instanceof StatusMessage))
        {
            throw new UnexpectedResponseException(strings[0], operation, response);
        }
        StatusMessage status = (StatusMessage) response;
        int code = status.getCode();
        // Any other code, including 0, is reported as an error with strings[2] and the code.
        if (code != 1)
        {
            throw new UnexpectedResponseException((strings[2] + code),
                    operation, response);
        }
    }

    public String getEncoding()
    {
        return encoding;
    }

    /**
     * ConnectionFactory.createClient calls this right after construction, so readLink decodes with
     * the factory's encoding.
     */
    public void setEncoding(String encoding)
    {
        Assert.isValidString(encoding);
        this.encoding = encoding;
    }

    /**
     * Fills the message table and constructor signature before create or any instance can use
     * them.
     */
    static
    {
        String being = "";

        strings = new String[]{
                decode(toChars(being)),
                decode(toChars(being)),
                decode(toChars(being)),
                decode(toChars(being)),
                decode(toChars(being))
        };

        CONSTRUCTOR_TYPES = new Class[]{Connection.class, ConnectionFactory.class};
    }

    /**
     * XOR with zero changes nothing, so a single-character input is XORed with 74 only.
     */
    private static char[] toChars(final String arg)
    {
        char[] out = arg.toCharArray();
        if (out.length == 1)
        {
            out[0] = (char) (out[0] ^ 0 ^ 74 ^ 0 ^ 0);
        }
        return out;
    }

    /**
     * XORs each character in place with one of five keys chosen by position modulo 5, then interns
     * the result.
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
                    c = ((char) (c ^ 81));
                    break;
                case 1:
                    c = ((char) (c ^ 41));
                    break;
                case 2:
                    c = ((char) (c ^ 33));
                    break;
                case 3:
                    c = ((char) (c ^ 30));
                    break;
                default:
                    c = ((char) (c ^ 74));
            }
            out[i] = c;
        }
        return new String(out).intern();
    }
}
