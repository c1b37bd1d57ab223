package com.elrorio.inet.ftp2;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;

/**
 * A connection of an FTP session: the control connection, or a data connection opened to the
 * server (passive) or accepted from it (active).
 */
public interface FtpConnection {

    /**
     * Replaces any earlier connection held by this object.
     */
    void connect(String host, int port, String localAddress, int localPort) throws FtpException;

    /**
     * Connects over TLS, with the key store for a client certificate and the trust store for the
     * server's (either may be null).
     */
    void connect(String host, int port, String localAddress, int localPort, KeyStore keyStore, String keyStorePassword,
                 KeyStore trustStore, String trustStorePassword, String protocol) throws FtpException;

    /**
     * Listens on a local port, within the range when its bounds are positive.
     */
    void listen(int portRangeStart, int portRangeEnd, String localAddress) throws FtpException;

    /**
     * Waits for the server to connect to the port listened on.
     */
    void accept(String localAddress, int localPort) throws FtpException;

    boolean isConnected();

    InputStream getInputStream() throws FtpException;

    OutputStream getOutputStream() throws FtpException;

    void setKeepAlive(boolean keepAlive);

    /**
     * Timeouts are in milliseconds, as for java.net sockets; zero waits without limit.
     */
    void setReadTimeout(int readTimeout);

    void setWriteTimeout(int writeTimeout);

    /**
     * Also closes a listening port; calling it again does nothing.
     */
    void close();
}
