package com.elrorio.inet.transfer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elrorio.inet.NullMessageCodec;
import com.elrorio.inet.UploadRequestCodec;
import com.elrorio.inet.hostkeys.SftpConnectionSettings;
import com.elrorio.inet.protocol.Protocol;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.LicenseCheck;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.junit.jupiter.api.Test;

class ScpClientTest {

    /** The SCP upload job starts with the client, which the licence check refuses to create. */
    @Test
    void clientIsRefusedByTheLicenceCheck() {
        SftpConnectionSettings settings = new SftpConnectionSettings("127.0.0.1", "user", "secret");
        RuntimeException refused = assertThrows(RuntimeException.class, () -> new ScpClient(settings));
        // Compared with a fresh LicenseCheck's message rather than fixed text.
        assertEquals(new LicenseCheck().getMessage(), refused.getMessage());
    }

    /**
     * Behind the licence check, an upload over a channel whose peer acknowledges the start: the file
     * header's encoding is a hidden (empty) string, so the upload stops writing the header, having
     * sent nothing, and closes the channel.
     */
    @Test
    void streamUploadStopsAtTheHiddenHeaderEncoding() {
        // A single 0 byte answer, with nothing after it.
        Peer peer = new Peer(new byte[] {0});
        Protocol protocol = new Protocol();
        protocol.register(new NullMessageCodec());
        protocol.register(new UploadRequestCodec());
        // Every command gets this same peer, so the test can see what was sent and whether it was
        // closed.
        StreamUpload upload = new StreamUpload(command -> peer);
        upload.setRemotePath("/in");
        upload.setLocalPath("report.txt");
        upload.setStream(new ByteArrayInputStream(new byte[] {1, 2, 3}));
        upload.setOptions(new TransferOptions());

        assertThrows(UnsupportedEncodingException.class, () -> upload.transfer(protocol));
        assertArrayEquals(new byte[0], peer.sent.toByteArray());
        assertEquals(true, peer.closed);
    }

    /** A peer answering with a message other than an acknowledgement fails the download. */
    @Test
    void downloadFailsOnAnUnexpectedAnswer() {
        // Only the null message's codec is registered here, unlike the upload.
        Peer peer = new Peer(new byte[] {0});
        Protocol protocol = new Protocol();
        protocol.register(new NullMessageCodec());
        FileDownload download = new FileDownload(command -> peer);
        download.setRemotePath("/out/report.txt");
        download.setLocalPath("report.txt");
        download.setOutput(new ByteArrayOutputStream());
        download.setOptions(new TransferOptions());

        assertThrows(java.io.IOException.class, () -> download.transfer(protocol));
        // The download had sent a single 0 byte before it failed on the answer.
        assertArrayEquals(new byte[] {0}, peer.sent.toByteArray());
    }

    /** The command's channel: what the peer sends, and what it was sent. */
    private static final class Peer implements Connection {
        final InputStream received;
        final ByteArrayOutputStream sent = new ByteArrayOutputStream();
        /**
         * Set by close; the upload test checks it.
         */
        boolean closed;

        Peer(byte[] answers) {
            received = new ByteArrayInputStream(answers);
        }

        public InputStream getInputStream() { return received; }
        public OutputStream getOutputStream() { return sent; }
        public void setTimeout(int timeout) { }
        public String getLocalAddress() { return null; }
        public int getLocalPort() { return 0; }
        public String getRemoteAddress() { return null; }
        public int getRemotePort() { return 0; }
        public boolean isClosed() { return closed; }
        public void close() { closed = true; }
    }
}
