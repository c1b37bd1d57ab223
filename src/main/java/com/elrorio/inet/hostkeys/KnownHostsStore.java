package com.elrorio.inet.hostkeys;

import com.elrorio.util.Assert;

import java.net.InetAddress;
import java.util.Base64;
import java.util.Iterator;

/**
 * A {@link HostKeyStore} over a {@link KnownHosts} list (keys as Base64 text): a host seen for
 * the first time is accepted and its key remembered; a known host must show one of its keys.
 */
public class KnownHostsStore implements HostKeyStore {

    private final KnownHosts knownHosts;

    public KnownHostsStore(KnownHosts knownHosts) {
        Assert.notNull(knownHosts);
        this.knownHosts = knownHosts;
    }

    public KnownHosts getKnownHosts() {
        return knownHosts;
    }

    /**
     * Synchronized so that two connections to a new host cannot both pass the empty check and add
     * different keys.
     */
    public synchronized boolean verify(InetAddress host, byte[] hostKey) {
        String rawHostKey = Base64.getEncoder().encodeToString(hostKey);
        Iterator keys = knownHosts.keysFor(host);
        // The first key seen for a host is stored and trusted; the result of add decides.
        if (!keys.hasNext()) {
            return knownHosts.add(host, rawHostKey);
        }
        // A known host must match a stored key. Identical key bytes give identical Base64 text.
        return knownHosts.contains(host, rawHostKey);
    }
}
