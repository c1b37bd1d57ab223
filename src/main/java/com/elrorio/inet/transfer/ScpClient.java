package com.elrorio.inet.transfer;

import com.elrorio.inet.DirectoryCommandCodec;
import com.elrorio.inet.EndOfMessageCodec;
import com.elrorio.inet.NullMessageCodec;
import com.elrorio.inet.SessionChannel;
import com.elrorio.inet.SessionManager;
import com.elrorio.inet.TimestampCodec;
import com.elrorio.inet.UploadRequestCodec;
import com.elrorio.inet.hostkeys.SftpConnectionSettings;
import com.elrorio.inet.protocol.Protocol;
import com.elrorio.inet.transport.ConnectionFactory;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.LicenseCheck;
import com.elrorio.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * A file copy (SCP) client: signs in to an SSH server and copies single files to and from it, each
 * copy a command on a session channel of the connection speaking the file copy protocol
 * ({@link StreamUpload}, {@link FileDownload}). Like the other clients it is not created without a
 * valid licence.
 */
public class ScpClient implements Connection2
{
    /**
     * The window offered for each new channel.
     */
    private static final int WINDOW_SIZE = 65535;
    /**
     * Packets of 32768 bytes at most on each channel.
     */
    private static final int PACKET_SIZE = 32 * 1024;

    private final SftpConnectionSettings settings;
    private final ConnectionFactory factory = new ConnectionFactory();
    private final Protocol protocol = new Protocol();
    private final TransferOptions options = new TransferOptions();
    private File localDir;
    private SessionManager session;

    public ScpClient(SftpConnectionSettings settings)
    {
        Assert.notNull(settings);
        // The licence is checked before any state is set up, and an invalid one fails with an
        // unchecked exception.
        LicenseCheck license = new LicenseCheck();
        if (!license.isValid())
        {
            throw new RuntimeException(license.getMessage());
        }
        // Keeps a new settings object made from the given one, not the caller's own object.
        this.settings = new SftpConnectionSettings(settings);
        // These are the message codecs of the copy protocol, shared by every transfer of this
        // client.
        protocol.register(new NullMessageCodec());
        protocol.register(new UploadRequestCodec());
        protocol.register(new DirectoryCommandCodec());
        protocol.register(new EndOfMessageCodec());
        protocol.register(new TimestampCodec());
    }

    public void setDebugLogging(boolean enabled)
    {
        // Debug logging is either everything at FINE or nothing.
        factory.setLevel(enabled ? Logger.Level.FINE : Logger.Level.OFF);
    }

    public void setLogStream(PrintStream stream)
    {
        factory.setLogStream(stream);
    }

    public PrintStream getLogStream()
    {
        return factory.getLogStream();
    }

    /** The local directory that files are uploaded from and downloaded to (null: the working directory). */
    public void setLocalDir(File localDir)
    {
        this.localDir = localDir;
    }

    public synchronized void connect() throws IOException
    {
        // Connecting again while connected keeps the existing session.
        if (session == null)
        {
            session = factory.createSession(settings.getConnectionParameters(), settings);
        }
    }

    public synchronized void disconnect()
    {
        if (session != null)
        {
            session.close();
            // Cleared so that the next connect opens a new session.
            session = null;
        }
    }

    /**
     * Synchronized with connect and disconnect, so a channel is never opened while the session is
     * being replaced.
     */
    public synchronized Connection execute(String command) throws IOException
    {
        // Fails when not connected, with the command as the failure's message.
        Assert.isValidState(session != null, command);
        // Each transfer gets a channel of its own on the one session.
        SessionChannel channel = session.openChannel(WINDOW_SIZE, PACKET_SIZE);
        channel.sendCommand(command);
        return new ChannelConnection(channel);
    }

    /**
     * Copies a file of the local directory into a directory of the server.
     */
    public void upload(String remoteDir, String name) throws IOException
    {
        // With a null local directory, the name is taken relative to the working directory.
        File file = new File(localDir, name);
        // Opened before any channel, so a missing local file fails before the server is asked.
        InputStream in = new FileInputStream(file);
        try
        {
            StreamUpload upload = new StreamUpload(this);
            upload.setRemotePath(remoteDir);
            upload.setLocalPath(name);
            upload.setStream(in);
            upload.setTimeout(settings.getTimeout());
            upload.setOptions(options);
            upload.transfer(protocol);
        }
        finally
        {
            // The local stream is closed whether the upload ended normally or failed.
            IOTools.close(in);
        }
    }

    /**
     * Copies a file of the server into the local directory.
     *
     * @param name the file's name, appended to the directory as it is
     * @return the local file
     */
    public File download(String remoteDir, String name) throws IOException
    {
        File file = new File(localDir, name);
        // This creates or truncates the local file; a failed download leaves the bytes written so
        // far.
        OutputStream out = new FileOutputStream(file);
        try
        {
            FileDownload download = new FileDownload(this);
            // The directory needs its trailing separator: "/tmp/" and "a.txt" give "/tmp/a.txt",
            // but "/tmp" gives "/tmpa.txt".
            download.setRemotePath(remoteDir + name);
            download.setLocalPath(file.getName());
            download.setOutput(out);
            download.setTimeout(settings.getTimeout());
            download.setOptions(options);
            download.transfer(protocol);
        }
        finally
        {
            IOTools.close(out);
        }
        return file;
    }

    /**
     * A session channel running a command, as a connection.
     */
    private final class ChannelConnection implements Connection
    {
        private final SessionChannel channel;

        ChannelConnection(SessionChannel channel)
        {
            this.channel = channel;
        }

        public InputStream getInputStream()
        {
            return channel.getInputStream();
        }

        public OutputStream getOutputStream()
        {
            return channel.getOutputStream();
        }

        /** The channel is read as the connection's transport is: with the settings' time-out. */
        public void setTimeout(int timeout)
        {
        }

        public String getLocalAddress()
        {
            // A channel has no local address or port of its own here: null and 0.
            return null;
        }

        public int getLocalPort()
        {
            return 0;
        }

        public String getRemoteAddress()
        {
            // The remote end is the SSH server named in the settings.
            return settings.getHost();
        }

        public int getRemotePort()
        {
            return settings.getPort();
        }

        public boolean isClosed()
        {
            return channel.isClosed();
        }

        public void close()
        {
            // This ends only the channel; the session is closed by disconnect.
            channel.disconnect();
        }
    }
}
