/*
 * Opens an SSH connection for a subsystem in one pass. The named transport opens the socket, an
 * SSH client transport runs over it and the credentials sign in, then a session channel starts the
 * subsystem. The session, channel and socket are wrapped together as one connection. The most
 * recently opened connection is remembered so that close() can shut it. If any step throws an
 * IOException or RuntimeException, the session (once created) and the socket are closed, and the
 * same exception is rethrown.
 */
package com.elrorio.inet.transport;

import com.elrorio.inet.SessionChannel;
import com.elrorio.inet.SessionManager;
import com.elrorio.inet.SshClientTransport;
import com.elrorio.inet.hostkeys.Connection;
import com.elrorio.inet.ssh.SshTransport;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Opens an SSH connection over its {@link Transport}, signs the user in and hands on the
 * channel of the subsystem that its {@link NamedTransport} names. A refused sign-in is a
 * {@link com.elrorio.inet.ChainedIOException}.
 */
public class TransportConnector implements Connector
{
  /**
   * Window and packet size requested for the subsystem's channel.
   */
  private static final int WINDOW_SIZE = 65535;
  /**
   * The same value is reported as both the read and the write packet size of every connection
   * handed out.
   */
  private static final int PACKET_SIZE = 32 * 1024;

  private final TransportSettings settings;
  private final ConnectionParameters params;
  private final Connection credentials;
  private final NamedTransport transport;
  /**
   * Latest connection from openConnection, guarded by this. Each call overwrites it; close() takes
   * it and clears it.
   */
  private ChannelConnection last;

  public TransportConnector(TransportSettings settings, ConnectionParameters params,
                            Connection credentials, NamedTransport transport)
  {
    Assert.notNull(settings);
    Assert.notNull(params);
    Assert.notNull(credentials);
    Assert.notNull(transport);
    this.settings = settings;
    this.params = params;
    this.credentials = credentials;
    this.transport = transport;
  }

  public com.elrorio.inet.util.connection.Connection openConnection() throws IOException
  {
    Socket socket = transport.getTransport().createSocket(params);
    // Stays null until sign-in succeeds, so the catch block closes a session only when one exists.
    SessionManager session = null;
    try
    {
      SshClientTransport ssh = new SshClientTransport(socket, settings, params.getConnectionTimeout()) {};
      ConnectionFactory factory = new ConnectionFactory();
      // The transport settings also act as the factory's session factory.
      factory.setSessionFactory(settings);
      session = factory.createSession(ssh, credentials);
      SessionChannel channel = session.openChannel(WINDOW_SIZE, PACKET_SIZE);
      // The subsystem is started on the new channel, and its data then flows through the channel's
      // streams.
      channel.sendSubsystem(transport.getSubsystem());
      ChannelConnection connection = new ChannelConnection(session, channel, socket);
      synchronized (this)
      {
        last = connection;
      }
      return connection;
    }
    catch (IOException | RuntimeException e)
    {
      if (session != null)
      {
        session.close();
      }
      socket.close();
      throw e;
    }
  }

  public String getAddress()
  {
    return params.getHost();
  }

  public void close()
  {
    // The reference is swapped out under the lock and closed outside it. A second close() then
    // finds null and does nothing.
    ChannelConnection connection;
    synchronized (this)
    {
      connection = last;
      last = null;
    }
    if (connection != null)
    {
      connection.close();
    }
  }

  /**
   * The subsystem's channel as a connection; its packets are at most {@link #PACKET_SIZE} long.
   */
  private static class ChannelConnection implements SshTransport, SshTransport.SshConnection,
      SshTransport.ChannelSettings
  {
    private final SessionManager session;
    private final SessionChannel channel;
    private final Socket socket;

    ChannelConnection(SessionManager session, SessionChannel channel, Socket socket)
    {
      this.session = session;
      this.channel = channel;
      this.socket = socket;
    }

    public InputStream getInputStream()
    {
      return channel.getInputStream();
    }

    public SshTransport.SshConnection getConnection()
    {
      // One object plays the connection, its SSH connection and its channel settings, so both
      // getters return this.
      return this;
    }

    public SshTransport.ChannelSettings getSettings()
    {
      return this;
    }

    public long getReadPacketSize()
    {
      return PACKET_SIZE;
    }

    public long getWritePacketSize()
    {
      return PACKET_SIZE;
    }

    public OutputStream getOutputStream()
    {
      return channel.getOutputStream();
    }

    public void setTimeout(int timeout) throws IOException
    {
      // The time-out goes on the underlying socket, not the channel, so it bounds every read of
      // the SSH transport.
      socket.setSoTimeout(timeout);
    }

    public String getLocalAddress()
    {
      return socket.getLocalAddress().getHostAddress();
    }

    public int getLocalPort()
    {
      return socket.getLocalPort();
    }

    public String getRemoteAddress()
    {
      return socket.getInetAddress().getHostAddress();
    }

    public int getRemotePort()
    {
      return socket.getPort();
    }

    public boolean isClosed()
    {
      return channel.isClosed();
    }

    public void close()
    {
      // The channel is disconnected first, then the whole session is closed.
      channel.disconnect();
      session.close();
    }
  }
}
