package com.elrorio.inet.mft.authentication;

/** Turns a password into the form that an authentication source keeps (a digest). */
public interface Hasher {

    /**
     * The same salt and password must give the same hash, or stored hashes won't match.
     */
    String createHash(String salt, String password);
}
