package com.elrorio.inet.transport;

import com.elrorio.inet.util.ConnectionParameters;

import java.io.IOException;
import java.net.Socket;

/**
 * A plain socket, opened within the connect time-out and read with the read time-out.
 */
public class PlainTransport implements Transport
{
  private final int connectTimeout;
  private final int readTimeout;

  public PlainTransport(int connectTimeout, int readTimeout)
  {
    this.connectTimeout = connectTimeout;
    this.readTimeout = readTimeout;
  }

  public Socket createSocket(ConnectionParameters params) throws IOException
  {
    // Written into the parameters before the socket is made, so the connect time-out applies; the
    // caller's parameters keep this value afterwards.
    params.setConnectionTimeout(connectTimeout);
    Socket socket = params.createSocket();
    // A read time-out of 0 waits without limit.
    socket.setSoTimeout(readTimeout);
    return socket;
  }
}
