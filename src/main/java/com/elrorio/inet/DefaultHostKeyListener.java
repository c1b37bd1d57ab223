package com.elrorio.inet;

import com.elrorio.inet.hostkeys.HostKeyVerifier;

import java.net.InetAddress;

/**
 * The host key check of a transport whose settings name none: it takes every server's key.
 * Callers that know the servers' keys set their own check in the settings.
 */
public class DefaultHostKeyListener implements HostKeyVerifier {

    /**
     * Every host and every key pass, so this check never refuses a connection.
     */
    public boolean verify(InetAddress host, byte[] hostKey) {
        return true;
    }
}
