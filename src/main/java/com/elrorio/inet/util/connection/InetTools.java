package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;

/**
 * Address helpers for bindings and peers.
 */
public final class InetTools {

    private InetTools() {
    }

    /**
     * The IP address of a host name or address; the text itself when it cannot be resolved.
     */
    public static String getIP(String host) {
        // No host gives no address rather than an exception.
        if (host == null) {
            return null;
        }
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (UnknownHostException e) {
            // A name that cannot be resolved comes back as written, so sameHost then compares the
            // texts.
            return host;
        }
    }

    /**
     * Whether two host names or addresses name the same host.
     */
    public static boolean sameHost(String host1, String host2) {
        if (host1 == null || host2 == null) {
            // Equal only when both are null; one null host never matches.
            return host1 == host2;
        }
        // Compares resolved addresses, so a name matches the address it resolves to.
        return getIP(host1).equals(getIP(host2));
    }

    /**
     * Whether two listening bindings would take the same port: same port, and the same host or
     * either of them on all interfaces.
     */
    public static boolean sameBinding(String host1, int port1, String host2, int port2) {
        if (port1 != port2) {
            return false;
        }
        // An all-interfaces binding takes the port on every address, so it clashes with any host.
        if (isWildcard(host1) || isWildcard(host2)) {
            return true;
        }
        return sameHost(host1, host2);
    }

    /**
     * Whether a server socket can be bound on the host and port now.
     */
    public static boolean verifyPort(String host, int port, boolean reuseAddress) {
        ServerSocket socket = null;
        try {
            socket = new ServerSocket();
            socket.setReuseAddress(reuseAddress);
            // A null address binds on all interfaces.
            InetAddress address = isWildcard(host) ? null : InetAddress.getByName(host);
            socket.bind(new InetSocketAddress(address, port));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Closed in every case: this only probes, and leaves the port free again.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    // nothing held
                }
            }
        }
    }

    private static boolean isWildcard(String host) {
        // No host, or a blank one, means all interfaces.
        if (host == null || host.trim().length() == 0) {
            return true;
        }
        try {
            return InetAddress.getByName(host).isAnyLocalAddress();
        } catch (UnknownHostException e) {
            return false;
        }
    }
}
