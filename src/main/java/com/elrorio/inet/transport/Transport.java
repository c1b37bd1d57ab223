package com.elrorio.inet.transport;

import com.elrorio.inet.util.ConnectionParameters;

import java.io.IOException;
import java.net.Socket;

/**
 * Opens the socket that a client's SSH transport runs over.
 */
public interface Transport
{
  /**
   * Returns a connected socket; TransportConnector closes it when the SSH setup then fails.
   */
  Socket createSocket(ConnectionParameters params) throws IOException;
}
