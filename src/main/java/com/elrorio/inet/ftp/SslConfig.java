/*
 * Adds the key, the certificate chain, the TLS behaviour flags and the cipher suite names, which
 * SslSessionHandler copies once in its constructor.
 */
package com.elrorio.inet.ftp;

import java.security.PrivateKey;
import java.security.cert.Certificate;

public interface SslConfig extends ServerSettings {

    PrivateKey getPrivateKey();
    Certificate[] getCertificateChain();

    boolean isShutdownSsl();
    boolean isShutdownOnClose();
    boolean isNeedClientAuth();
    boolean isRequireClientAuth();

    boolean isImplicitSsl();

    String[] getCipherSuites();

}
