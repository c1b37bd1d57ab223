package com.elrorio.inet.hostkeys;

import java.net.InetAddress;

/**
 * Decides whether a server's host key is the one expected for its address.
 */
public interface HostKeyVerifier {

    /**
     * @param host the server's address
     * @param hostKey the server's host key, encoded as the key exchange sent it
     * @return true to go on with the connection
     */
    boolean verify(InetAddress host, byte[] hostKey);
}
