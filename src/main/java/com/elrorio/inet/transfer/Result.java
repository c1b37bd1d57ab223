package com.elrorio.inet.transfer;

import com.elrorio.inet.AckMessage;
import com.elrorio.inet.FileJob;
import com.elrorio.inet.protocol.Protocol;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;

/**
 * State of a file copy run that message handlers update: the current local file and the
 * message to answer with. It runs the transfer's command on a channel of the connection and
 * sends and receives the protocol's messages and the files' data over that channel.
 */
public class Result {

    private File file;

    private FileJob provider;

    private final Protocol protocol;
    private final Connection channel;
    private final InputStream in;
    private final OutputStream out;
    private String fileName;
    /**
     * This default block size stays until setOptions replaces it, and it is never null.
     */
    private TransferOptions options = new TransferOptions();

    public Result(Protocol protocol, String command, Connection2 session) throws IOException {
        Assert.notNull(protocol);
        Assert.notNull(session);
        this.protocol = protocol;
        // The command starts on its own channel at once; if it cannot run, the constructor throws.
        this.channel = session.execute(command);
        this.in = channel.getInputStream();
        this.out = channel.getOutputStream();
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    /** The local directory that received files and directories go into. */
    public void setDirectory(File directory) {
        // The directory is kept as the current file, so a later setFile replaces it.
        setFile(directory);
    }

    public void setProvider(FileJob provider) {
        this.provider = provider;
    }

    /** The name of the file being moved. */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setOptions(TransferOptions options) {
        Assert.notNull(options);
        this.options = options;
    }

    /** Milliseconds to wait for each message of the peer (0: no limit). */
    public void setReceiveTimeout(int timeout) throws IOException {
        channel.setTimeout(timeout);
    }

    /** Milliseconds to wait for the peer's answer to what was sent (0: no limit). */
    public void setSendTimeout(int timeout) throws IOException {
        // This sets the same channel time-out as setReceiveTimeout, so whichever is called last
        // applies.
        channel.setTimeout(timeout);
    }

    public void send(FileJob message) throws IOException {
        protocol.write(message, out);
        // Each message is flushed so the peer has it before the next read waits for the answer.
        out.flush();
    }

    /**
     * Sends the answer that a handler left (see {@link #setProvider}), then reads the peer's next
     * message.
     *
     * @return the message, or null when the peer closed the channel
     */
    public FileJob receive() throws IOException {
        FileJob answer = provider;
        if (answer != null) {
            // Cleared before sending, so a pending answer goes out at most once, even when the
            // send fails.
            provider = null;
            send(answer);
        }
        return protocol.read(in);
    }

    /** Sends a message and reads the peer's answer. */
    public FileJob request(FileJob message) throws IOException {
        send(message);
        return receive();
    }

    /**
     * @throws IOException unless the message acknowledges
     */
    public void checkResponse(FileJob message) throws IOException {
        if (message == null) {
            // A null message means the peer closed the channel.
            throw new EOFException();
        }
        if (!(message instanceof AckMessage)) {
            // Any message that is not an acknowledgement is a protocol failure, named by its
            // class.
            throw new ProtocolException(message.getClass().getName());
        }
    }

    /** Copies the given number of bytes of the peer's data to the stream. */
    public void readData(OutputStream output, long length) throws IOException {
        copy(in, output, length);
    }

    /** Sends the given number of bytes of the stream to the peer. */
    public void writeData(InputStream input, long length) throws IOException {
        copy(input, out, length);
    }

    private void copy(InputStream from, OutputStream to, long length) throws IOException {
        // Each copy gets a new buffer of the options' block size.
        byte[] buffer = new byte[options.getBufferSize()];
        // A length of 0 copies nothing but still flushes.
        while (length > 0) {
            // This never asks for more than remains, so what follows the data stays for the next
            // message. For example, 20000 bytes with an 8192-byte buffer take reads of at most
            // 8192, 8192 and 3616. The cast stays in int range because the minimum is at most the
            // buffer's length.
            int read = from.read(buffer, 0, (int) Math.min(buffer.length, length));
            if (read == -1) {
                // The stream ended before all the bytes came; the exception is named by the file
                // being moved.
                throw new EOFException(fileName);
            }
            to.write(buffer, 0, read);
            length -= read;
        }
        to.flush();
    }

    /** Closes the channel. */
    public void close() {
        channel.close();
    }
}
