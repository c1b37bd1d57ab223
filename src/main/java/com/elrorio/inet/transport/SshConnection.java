package com.elrorio.inet.transport;

import com.elrorio.inet.hostkeys.SftpConnectionSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The shell connection that a {@link SessionClient} sends its commands over: hands the
 * session's text to its {@link TransportListener}s (the expects waiting for it).
 */
public class SshConnection extends SftpClient
{
  /**
   * A Vector, so adding and removing listeners may happen while another thread is firing events.
   */
  private final Vector transportListeners = new Vector();

  private String encoding;

  public SshConnection(SftpConnectionSettings connectionData)
  {
    super(connectionData);
  }

  public void addListener(TransportListener listener)
  {
    transportListeners.addElement(listener);
  }

  public void removeListener(TransportListener listener)
  {
    transportListeners.remove(listener);
  }

  /**
   * Drops the session's text that has arrived and not been read yet.
   */
  public synchronized void clearBuffer()
  {
    if (isConnected())
    {
      try
      {
        InputStream in = getInputStream();
        // available() counts only bytes already here, so this never waits; text that arrives later
        // is kept.
        in.skip(in.available());
      }
      catch (IOException e)
      {
        logFine(e.getMessage());
      }
    }
  }

  /**
   * Sends the prompt text to the session.
   */
  public synchronized void setPrompt(String prompt)
  {
    if (isConnected())
    {
      try
      {
        OutputStream out = getOutputStream();
        // Written in the platform's default encoding, not the one encodingOf gives.
        out.write(prompt.getBytes());
        out.flush();
      }
      catch (IOException e)
      {
        logFine(e.getMessage());
      }
    }
  }

  protected void fireEvent(String data)
  {
    // The base class's listeners are told before the expects are.
    super.fireEvent(data);
    List copy;
    synchronized (transportListeners)
    {
      // Copied under the lock, so an expect can remove itself while it is being told without
      // disturbing the loop.
      copy = new ArrayList(transportListeners);
    }
    DataEvent e = new DataEvent(this, data);
    for (int i = 0; i < copy.size(); i++)
    {
      ((TransportListener)copy.get(i)).dataReceived(e);
    }
  }

  /**
   * The encoding that the session's text is read in, or <code>null</code> for the platform's.
   */
  static String encodingOf(SftpClient owner)
  {
    // Any other kind of client reads in the platform's encoding.
    return owner instanceof SshConnection ? ((SshConnection)owner).encoding : null;
  }
}
