/*
 * Holds the host, credentials, remote path, optional local file, port, timeout and a protocol code
 * for one connection, and turns them into a RemoteFileSystem. createConnection picks the client
 * class from the protocol code, then applies the port only when it differs from -1. getDefaultPort
 * falls back to a per-protocol number when no port was set. getProtocolName, getDefaultPort and
 * the copy constructor read the shared static TransferEngine.guard, and the first two take a
 * different branch when it is non-zero.
 */
package com.elrorio;

import com.elrorio.inet.hostkeys.SftpConnectionSettings;
import com.elrorio.util.event.Event;

import java.io.File;

public class ConnectionProfile {

  String host;
  String username;
  String password;
  String path;
  File localFile = null;
  /**
   * -1 marks "no port chosen"; createConnection and getDefaultPort both test for exactly this
   * value.
   */
  int port = -1;
  int timeout = 0;

  /**
   * Expected to hold one of the TYPE_ constants; any other value is handled the same way as
   * TYPE_PLAIN by createConnection, getProtocolName and getDefaultPort.
   */
  int protocol = 0;

  public static final int TYPE_PLAIN = 0;
  public static final int TYPE_SECURE = 1;
  public static final int TYPE_TUNNEL = 2;
  public static final int TYPE_HTTP = 3;

  public ConnectionProfile(String host, String username, String password) {
    this(host, username, password, "");
  }

  public ConnectionProfile(String host, String username, String password, String path) {
    this.host = host;
    this.username = username;
    this.password = password;
    this.path = path;
  }

  /**
   * new String copies the four text fields, so each of them must be non-null in source or a
   * NullPointerException is thrown. localFile is shared with source, not copied. When Event.a is
   * non-zero, TransferEngine.guard is incremented after the copy.
   */
  public ConnectionProfile(ConnectionProfile source) {
    int flag = TransferEngine.guard;
    host = new String(source.host);
    username = new String(source.username);
    password = new String(source.password);
    path = new String(source.path);
    localFile = source.localFile;
    protocol = source.protocol;
    port = source.port;
    timeout = source.timeout;
    if(Event.a == 0) return;
    flag = flag + 1;TransferEngine.guard = flag;
  }

  public void setLocalFile(File localFile) {
    this.localFile = localFile;
  }

  public String getHost() {
    return host;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  public File getLocalFile() {
    return localFile;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public int getProtocol() {
    return protocol;
  }

  public String getProtocolName() {
    int flag = TransferEngine.guard;
    // With guard zero, each protocol code maps to its own strings entry; with guard non-zero,
    // every code yields strings[2], which is also the entry used for TYPE_PLAIN and for unknown
    // codes.
    switch(protocol) {
      case TYPE_PLAIN:
        return strings[2];
      case TYPE_SECURE:
        if(flag == 0) return strings[3];
        return strings[2];
      case TYPE_TUNNEL:
        if(flag == 0) return strings[0];
        return strings[2];
      case TYPE_HTTP:
        if(flag == 0) return strings[1];
        return strings[2];
      default:
        return strings[2];
    }
  }

  public void setProtocol(int protocol) {
    this.protocol = protocol;
  }

  public RemoteFileSystem createConnection() throws NestedException {
    RemoteFileSystem fs = null;

    switch(protocol) {
      case TYPE_PLAIN:
        fs = new SftpClient(getHost(), getUsername(), getPassword());
        break;
      case TYPE_SECURE:
        fs = new SecureConnection(getHost(), getUsername(), getPassword());
        break;
      case TYPE_TUNNEL:
        fs = new FtpClient(getHost(), getUsername(), getPassword());
        break;
      case TYPE_HTTP: {
        SftpConnectionSettings settings = new SftpConnectionSettings(getHost(), getUsername(), getPassword());
        // The port goes into the settings before SftpSession is built, and fs.setPort below
        // applies it a second time.
        if(port != -1) {
          settings.setPort(port);
        }
        fs = new SftpSession(settings);
        break;
      }
      default:
        fs = new SftpClient(getHost(), getUsername(), getPassword());
        break;
    }
    // Applies an explicit port to whichever client was created; with -1, each client keeps its own
    // default.
    if(port != -1) {
      fs.setPort(port);
    }
    return fs;
  }


  public int getDefaultPort() {
    int flag = TransferEngine.guard;
    // Example: port -1, guard 0 and TYPE_SECURE give 990, and TYPE_HTTP gives 22; with guard
    // non-zero the method returns -1 unchanged. A port set through setPort is always returned as
    // is.
    switch(port) {
      case -1:
        if(flag != 0) return port;
        if(getProtocol() == TYPE_PLAIN) return 21;
        if(getProtocol() == TYPE_HTTP) return 22;
          if(getProtocol() == TYPE_SECURE) return 990;
          if(getProtocol() == TYPE_TUNNEL) return 21;
          return 21;
      default:
        return port;
    }
  }

  /**
   * @return the timeout of the connections (milliseconds; 0: the client's own)
   */
  public int getTimeout() {
    return timeout;
  }

  public void setPort(int port) {
    this.port = port;
  }

  private static final char YArray[] = {(char)75};
private static final char XArray[] = {(char)100,(char)84,(char)91,(char)7,(char)75};

private static final String strings[] = {
xorToString(xorToChars("")),
xorToString(xorToChars("")),
xorToString(xorToChars("")),
xorToString(xorToChars(""))};

/**
 * Only a one-character input is XORed with YArray[0]; longer or empty inputs pass through
 * unchanged.
 */
private static char[] xorToChars(String in){
char[] out = in.toCharArray();
if(out.length == 1) out[0]^=(int)YArray[0];
return out;
}
  /**
   * XORs each character in place with XArray, cycling by index, so index 6 uses XArray[1]; the
   * result is interned.
   */
  private static String xorToString(char[] in) {
char[] out = in;
for(int i=0;i<out.length;i++)
out[i]^=XArray[i%XArray.length];
  return new String(out).intern();
  }

}
