package com.elrorio.inet.ftp2;

import java.io.FilterOutputStream;
import java.io.IOException;

/**
 * Writes a file to a data connection; closing it ends the transfer (the data connection is
 * closed and the server's closing reply read).
 */
public class FtpOutputStream extends FilterOutputStream {

    private final FtpClient client;
    private final FtpConnection connection;
    private boolean closed;

    public FtpOutputStream(FtpClient client, FtpConnection connection) throws FtpException {
        super(connection.getOutputStream());
        this.client = client;
        this.connection = connection;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // Passes the whole block at once, where FilterOutputStream would write it a byte at a
        // time.
        out.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        // Flushed first so that no buffered bytes are lost.
        flush();
        // Closing the data connection marks the end of the file; only then does the server send
        // its closing reply.
        connection.close();
        try {
            client.readReply();
        } catch (FtpException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
