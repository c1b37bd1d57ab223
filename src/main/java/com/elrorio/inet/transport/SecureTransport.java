/*
 * Opens a socket with the plain transport's connect and read time-outs, then layers a client TLS
 * socket from the platform's default factory over it.
 */
package com.elrorio.inet.transport;

import com.elrorio.inet.util.ConnectionParameters;

import javax.net.ssl.SSLSocketFactory;
import java.io.IOException;
import java.net.Socket;

/**
 * A plain socket with TLS over it.
 */
public class SecureTransport extends PlainTransport
{
  public SecureTransport(int connectTimeout, int readTimeout)
  {
    super(connectTimeout, readTimeout);
  }

  public Socket createSocket(ConnectionParameters params) throws IOException
  {
    Socket socket = super.createSocket(params);
    // The last argument true makes closing the TLS socket close the plain one.
    return ((SSLSocketFactory)SSLSocketFactory.getDefault()).createSocket(
        socket, params.getHost(), params.getPort(), true);
  }
}
