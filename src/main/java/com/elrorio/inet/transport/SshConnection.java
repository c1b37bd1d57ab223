package com.elrorio.inet.transport;

import com.elrorio.inet.hostkeys.SftpConnectionSettings;

/**
 * The shell connection that a {@link SessionClient} sends its commands over.
 */
public class SshConnection extends SftpClient
{
  private String encoding;

  public SshConnection(SftpConnectionSettings connectionData)
  {
    super(connectionData);
  }

  /**
   * The encoding that the session's text is read in, or <code>null</code> for the platform's.
   */
  static String encodingOf(SftpClient owner)
  {
    return owner instanceof SshConnection ? ((SshConnection)owner).encoding : null;
  }
}
