package com.elrorio.inet.ftp2;

import java.io.FilterInputStream;
import java.io.IOException;

/**
 * Reads a file from a data connection; closing it ends the transfer (the data connection is
 * closed and the server's closing reply read).
 */
public class FtpInputStream extends FilterInputStream {

    private final FtpClient client;
    private final FtpConnection connection;
    private boolean closed;

    public FtpInputStream(FtpClient client, FtpConnection connection) throws FtpException {
        super(connection.getInputStream());
        this.client = client;
        this.connection = connection;
    }

    @Override
    public void close() throws IOException {
        // Idempotent: a second close would read a further reply that belongs to no transfer.
        if (closed) {
            return;
        }
        closed = true;
        // Closed before the reply is read, so closing early also ends the transfer.
        connection.close();
        try {
            client.readReply();
        } catch (FtpException e) {
            // The server's refusal becomes an IOException, since close allows no other checked
            // type.
            throw new IOException(e.getMessage(), e);
        }
    }
}
