package com.elrorio.inet.ftp2;

import java.io.InputStream;

/**
 * Lets a command object run its dialogue through a client's connections.
 */
public class FtpClientListener {

    private final FtpClient client;

    public FtpClientListener(FtpClient client) {
        this.client = client;
    }

    /**
     * Sends a command line and returns the whole reply.
     */
    public String sendLine(String line) throws FtpException {
        return client.sendLine(line);
    }

    /**
     * Opens the data connection for a command and sends the command.
     */
    public InputStream openData(String command) throws FtpException {
        // The command goes out as the data connection opens, and the stream is valid only after
        // that.
        client.openDataConnection(command);
        return client.getDataInputStream();
    }

    /**
     * Closes the data connection and reads the reply that ends the transfer.
     */
    public void closeData() throws FtpException {
        // Order matters: the server sends the reply that ends the transfer only after the data
        // connection is closed.
        client.closeDataConnection();
        client.readReply();
    }

    public FileListParser getListParser() {
        FileListParser parser = client.getListParser();
        // Falls back to the default listing parser when the client has none set.
        return parser != null ? parser : new FtpListingParser();
    }
}
