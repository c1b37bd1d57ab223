/*
 * Checks the host key verifier of SftpConnectionSettings: the first key seen for a host is
 * accepted and stored, the same key again is accepted, a different key for that host is refused,
 * and the store then holds a key for it.
 */
package com.elrorio.inet.hostkeys;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;

import org.junit.jupiter.api.Test;

class KnownHostsStoreTest {

    @Test
    void aKnownHostMustShowItsKey() throws Exception {
        SftpConnectionSettings settings = new SftpConnectionSettings("127.0.0.1", "user", "secret");
        HostKeyVerifier verifier = settings.getHostKeyVerifier();
        InetAddress host = InetAddress.getByName("127.0.0.1");

        assertTrue(verifier.verify(host, new byte[] {1, 2, 3}), "first seen: accepted and remembered");
        assertTrue(verifier.verify(host, new byte[] {1, 2, 3}));
        assertFalse(verifier.verify(host, new byte[] {9, 9, 9}), "another key of a known host");
        assertTrue(settings.getKnownHosts().keysFor(host).hasNext());
    }
}
