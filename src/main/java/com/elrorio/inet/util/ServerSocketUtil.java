package com.elrorio.inet.util;

import java.io.IOException;
import java.net.ServerSocket;

import javax.net.ServerSocketFactory;

/**
 * Binds a server socket on the first free port of a range (any free port when the range is
 * empty, i.e. its bounds are not positive).
 */
public final class ServerSocketUtil {

    private ServerSocketUtil() {
    }

    public static ServerSocket createServerSocket(int min, int max) throws IOException {
        return createServerSocket(ServerSocketFactory.getDefault(), min, max);
    }

    public static ServerSocket createServerSocket(ServerSocketFactory factory, int min, int max) throws IOException {
        // Bounds are inclusive; a non-positive bound or max below min binds any free port (0).
        if (min <= 0 || max <= 0 || max < min) {
            return factory.createServerSocket(0);
        }
        IOException last = null;
        // Tries each port in order and the first that binds wins; if none does, the last port's
        // exception is thrown.
        for (int port = min; port <= max; port++) {
            try {
                return factory.createServerSocket(port);
            } catch (IOException e) {
                last = e;
            }
        }
        // Never null here, since the range held at least one port.
        throw last;
    }
}
