/*
 * Answers CreateResourceRequests on the context it binds to in its constructor, but only for SFTP
 * descriptors. For such a descriptor it builds connection settings, adds a key pair fetched
 * through a KeyPairEvent when a key id is present, and sets up an SftpSession with timeout and
 * logging. It then disconnects the session and wraps it in a FileTransferResource. Any failure is
 * logged, the session's log stream is closed, and the error goes back to the request as a
 * CreationException.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.RemoteFileSystem;
import com.elrorio.SftpSession;
import com.elrorio.inet.hostkeys.SftpConnectionSettings;
import com.elrorio.inet.mft.common.KeyPairEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.NullOutputStream;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.CreateResourceRequest;
import com.elrorio.util.resources.CreateResourceRequest.CreationException;
import com.elrorio.util.resources.CreateResourceRequest.Handler;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.security.KeyPair;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SftpResourceFactory implements CreateResourceRequest.Handler {

    /**
     * The context bound in the constructor, reused to dispatch KeyPairEvents.
     */
    private final EventContext context;
    private final Logger logger;

    /**
     * Six decoded text constants: a log-file suffix, the log-setup warning, the creation warning,
     * the logger name, and two directory assertion messages.
     */
    private static final String[] hazard = {decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars(""))};

    public SftpResourceFactory(EventContext context) {
        // A null context fails here, before anything is bound.
        Assert.notNull(context);
        this.context = context;
        this.logger = Logger.getLogger(hazard[3]);
        this.context.bind(CreateResourceRequest.class, this);
    }

    /**
     * Any other descriptor type returns at once, and the request then gets neither a resource nor
     * an error from this handler.
     */
    public void handle(CreateResourceRequest request) {
        ResourceDescriptor descriptor = request.getDescriptor();
        if (!(descriptor instanceof SftpResourceDescriptor)) {
            return;
        }

        RemoteFileSystem fileTransfer = null;
        try {
            fileTransfer = this.getFileTransfer((SftpResourceDescriptor) descriptor);
            // The session is disconnected before it is wrapped, so the resource receives it
            // disconnected.
            fileTransfer.disconnect();
            request.setResource(new FileTransferResource(descriptor, fileTransfer));
        } catch (Throwable e) {
            this.logger.log(Level.WARNING, hazard[2], e);
            this.closeLogging(fileTransfer);
            request.setError(new CreateResourceRequest.CreationException(e));
        }
    }

    /**
     * When the key id fails StringTools.isValidString, no key pair is set and only host, port,
     * username and password configure the session.
     */
    private RemoteFileSystem getFileTransfer(SftpResourceDescriptor descriptor) throws Exception {
        SftpConnectionSettings sftpConnectionSettings = new SftpConnectionSettings(descriptor.getHost(), descriptor.getPort(),
                descriptor.getUsername(), descriptor.getPassword());
        if (StringTools.isValidString(descriptor.getKey())) {
            sftpConnectionSettings.setKeyPair(this.getKeyPair(descriptor.getKey()));
        }

        SftpSession sftpSession = new SftpSession(sftpConnectionSettings);
        // The cast can overflow: a timeout of 3000000000 becomes -1294967296 as an int.
        sftpSession.setTimeout((int) descriptor.getTimeout());
        this.setupLogging(sftpSession, descriptor);
        return sftpSession;
    }

    /**
     * Pairs the public key of the first returned certificate with the private key; an empty
     * certificate array throws ArrayIndexOutOfBoundsException.
     */
    private KeyPair getKeyPair(String id) throws HandleException {
        KeyPairEvent event = new KeyPairEvent(this.context, id).dispatch();
        return new KeyPair(event.getCertificates()[0].getPublicKey(), event.getPrivateKey());
    }

    /**
     * Without a valid log directory, output goes to a NullOutputStream with setSecure(false). With
     * one, a temp file in that directory receives the output with setSecure(true). A failure on
     * that path is only logged, and this method then sets neither a stream nor the flag. The lock
     * makes concurrent requests create directories and files one at a time.
     */
    private synchronized void setupLogging(RemoteFileSystem fileTransfer, SftpResourceDescriptor descriptor) {
        String logDirectory = descriptor.getLogDirectory();
        if (!StringTools.isValidString(logDirectory)) {
            fileTransfer.setLogStream(new PrintStream(new NullOutputStream()));
            fileTransfer.setSecure(false);
        } else {
            try {
                File directory = this.createDirectory(logDirectory);
                // The host becomes the temp-file prefix, and File.createTempFile rejects prefixes
                // shorter than three characters: a host of ab throws IllegalArgumentException,
                // which the catch below logs.
                File logFile = File.createTempFile(descriptor.getHost() + "", hazard[0], directory);
                fileTransfer.setLogStream(new PrintStream(new FileOutputStream(logFile)));
                fileTransfer.setSecure(true);
            } catch (Throwable e) {
                this.logger.log(Level.WARNING, hazard[1], e);
            }
        }

    }

    /**
     * Runs only on the failure path and closes whichever stream setupLogging attached, including
     * the null stream.
     */
    private void closeLogging(RemoteFileSystem fileTransfer) {
        if (fileTransfer != null && fileTransfer.getLogStream() != null) {
            IOTools.close(fileTransfer.getLogStream());
        }

    }

    /**
     * A false result from mkdirs is still accepted when the directory exists afterwards.
     */
    private File createDirectory(String directoryName) {
        File directory = new File(directoryName);
        if (!directory.exists()) {
            boolean b = directory.mkdirs();
            Assert.isTrue(b || directory.exists(), hazard[4]);
            if (ReverseProxyUpdatedEvent.changeCount == 0) {
                return directory;
            }
        }

        // Fails when the path exists but is a regular file.
        Assert.isTrue(directory.isDirectory(), hazard[5]);
        return directory;
    }

    /**
     * A one-character input is XORed once with a fixed value before decode applies its key; other
     * lengths pass through unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 22;
        }

        return chars;
    }

    // XOR-decodes a string constant with a repeating five-value key.
    private static String decode(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;

        for (int i = 0; length > i; ++i) {
            buffer[i] ^= switch (i % 5) {
                case 0 -> 26;
                case 1 -> 39;
                case 2 -> 91;
                case 3 -> 92;
                default -> 22;
            };
        }

        return (new String(buffer)).intern();
    }
}
