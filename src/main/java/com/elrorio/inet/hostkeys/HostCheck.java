package com.elrorio.inet.hostkeys;

import java.net.InetAddress;

/**
 * A host key about to be added to the known hosts, which a filter accepts (the default) or
 * rejects.
 */
public class HostCheck {

    private final InetAddress host;
    private final String rawHostKey;
    /**
     * Starts accepted, so the key is added unless a filter calls setAccepted(false).
     */
    private boolean accepted = true;

    public HostCheck(InetAddress host, String rawHostKey) {
        this.host = host;
        this.rawHostKey = rawHostKey;
    }

    public InetAddress getHost() {
        return host;
    }

    public String getRawHostKey() {
        return rawHostKey;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }
}
