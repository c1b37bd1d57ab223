package com.elrorio.inet.transport;

import com.elrorio.util.Assert;

import java.io.InputStream;

/**
 * Reads an input stream byte by byte and passes each decoded byte to the
 * owning connection.
 */
public class StreamReader implements Runnable {

    private InputStream input;

    final SshConnection owner;

    /**
     * Creates a reader for the given connection and stream.
     *
     * @param connection the connection receiving the read data
     * @param echoStream the stream to read from
     */
    public StreamReader(SshConnection connection, InputStream echoStream) {
        owner = connection;
        Assert.notNull(echoStream);
        input = echoStream;
    }

    /**
     * @see Runnable#run()
     */
    public void run() {
        String textString;
        byte[] b = new byte[1];
        int n;
        try {
            while ((n = input.read()) != -1) {
                b[0] = (byte)n;

                if (SshConnection.encodingOf(owner) != null)
                    textString = new String(b, SshConnection.encodingOf(owner));
                else
                    textString = new String(b);
                owner.handleInput(textString);
            }
        } catch (Exception e) {
        }
    }
}
