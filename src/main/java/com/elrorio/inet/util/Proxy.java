package com.elrorio.inet.util;

import java.io.IOException;

import javax.net.SocketFactory;

/**
 * A proxy that opens a tunnelled socket to a target host.
 */
public interface Proxy {

    /**
     * Connects to the proxy (through the factory, or plainly when it is null) and asks it for a
     * tunnel to the host and port.
     */
    void connect(SocketFactory factory, String host, int port, int timeout) throws IOException;

    /**
     * @return the socket of the tunnel once connected
     */
    java.net.Socket getSocket();
}
