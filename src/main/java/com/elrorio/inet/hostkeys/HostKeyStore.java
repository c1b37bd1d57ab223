package com.elrorio.inet.hostkeys;

/**
 * Where a client keeps the host keys of the servers it knows, and so decides whether a server's
 * host key is the one expected.
 */
public interface HostKeyStore extends HostKeyVerifier {
}
