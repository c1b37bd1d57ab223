/*
 * Opens a listening server socket once, in the constructor. A port above zero, or a missing range
 * bound, binds that port with address reuse on. Otherwise it binds the lowest port in the range
 * that accepts a bind. openConnection then blocks in accept and wraps each peer in a
 * SocketConnection, and close ends the listener.
 */
package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

/**
 * Listens on a local address and hands on each accepted peer as a {@link SocketConnection}.
 * Given a port range and port 0, it binds the first free port of the range.
 */
public class PassiveSocketConnector implements Connector {

    private final ServerSocket serverSocket;

    public PassiveSocketConnector(String host, int port, Integer minPort, Integer maxPort) throws IOException {
        // A null or empty host leaves the address null, so the socket binds the wildcard address.
        InetAddress address = (host == null || host.length() == 0) ? null : InetAddress.getByName(host);
        // Example: port 0 with range 5000-5002 tries 5000, then 5001, then 5002, while port 21
        // ignores the range.
        if (port <= 0 && minPort != null && maxPort != null) {
            serverSocket = bindInRange(address, minPort.intValue(), maxPort.intValue());
        } else {
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(address, port));
        }
    }

    private static ServerSocket bindInRange(InetAddress address, int minPort, int maxPort) throws IOException {
        // This exception is thrown as is when minPort exceeds maxPort and the loop never runs;
        // otherwise the last bind failure replaces it.
        IOException last = new IOException("no free port in " + minPort + "-" + maxPort);
        for (int p = minPort; p <= maxPort; p++) {
            ServerSocket socket = new ServerSocket();
            try {
                socket.bind(new InetSocketAddress(address, p));
                return socket;
            } catch (IOException e) {
                // A socket that failed to bind is closed before the next port is tried.
                socket.close();
                last = e;
            }
        }
        throw last;
    }

    public ServerSocket getServerSocket() {
        return serverSocket;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public Connection openConnection() throws IOException {
        return new SocketConnection(serverSocket.accept());
    }

    public String getAddress() {
        return serverSocket.getInetAddress().getHostAddress();
    }

    public void close() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
