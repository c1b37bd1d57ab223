package com.elrorio;

import com.elrorio.inet.r.FtpsClient;

/**
 * An FTP client over implicit TLS (TLS from the first byte, port 990 by default), as a
 * {@link RemoteFileSystem}.
 */
public class ImplicitSslFtpClient extends FtpClient {

    public ImplicitSslFtpClient(String host, String user, String password) {
        // 990 is the usual implicit-TLS port; getSecurityMode below selects IMPLICIT_SSL at
        // connect.
        super(host, user, password, 990);
    }

    public ImplicitSslFtpClient(String host, String user, String password, int port) {
        super(host, user, password, port);
    }

    protected int getSecurityMode() {
        return FtpsClient.IMPLICIT_SSL;
    }
}
