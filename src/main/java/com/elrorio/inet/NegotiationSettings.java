package com.elrorio.inet;

/**
 * The algorithm names that a session handler offers in its key exchange, in order of preference.
 */
public interface NegotiationSettings {

    /**
     * Every name set through these methods must be one the session handler offers, each kind with
     * its own list.
     */
    String[] getKeyExchangeNames();

    void setKeyExchangeNames(String[] names);

    String[] getHostKeyNames();

    void setHostKeyNames(String[] names);

    String[] getCipherNames();

    void setCipherNames(String[] names);

    String[] getCompressionNames();

    void setCompressionNames(String[] names);

    String[] getMacNames();

    void setMacNames(String[] names);
}
