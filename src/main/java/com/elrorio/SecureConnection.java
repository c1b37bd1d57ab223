package com.elrorio;

/**
 * The secure FTP connection of a {@link ConnectionProfile} (TYPE_SECURE): FTP over implicit TLS,
 * on port 990 unless the profile sets another.
 */
public class SecureConnection extends ImplicitSslFtpClient {

    public SecureConnection(String host, String user, String password) {
        // Always 990 here; setPort can change it before connecting.
        super(host, user, password, 990);
    }
}
