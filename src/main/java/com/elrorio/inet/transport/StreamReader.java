package com.elrorio.inet.transport;

import com.elrorio.util.Assert;

import java.io.InputStream;

/**
 * Reads an input stream byte by byte and passes each decoded byte to the
 * owning connection.
 */
public class StreamReader implements Runnable {

    private InputStream input;

    final SftpClient owner;

    /**
     * Creates a reader for the given connection and stream.
     *
     * @param connection the connection receiving the read data
     * @param echoStream the stream to read from
     */
    public StreamReader(SftpClient connection, InputStream echoStream) {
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
                owner.fireEvent(textString);
            }
        } catch (Exception e) {
        }
    }
}
