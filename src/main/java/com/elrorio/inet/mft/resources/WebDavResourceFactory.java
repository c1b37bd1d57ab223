/*
 * Builds WebDAV-backed transfer resources when a CreateResourceRequest is published on an event
 * context. The constructor binds the instance as the handler for that request type. handle builds
 * a WebdavStorage from the descriptor's host, port, path and credentials and attaches a log stream
 * to it. It then calls disconnect on the storage and wraps it in a WebDavTransferResource. On any
 * failure it logs, closes the storage's log stream and reports the error on the request instead of
 * throwing.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.RemoteFileSystem;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.NullOutputStream;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.CreateResourceRequest;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.WebdavStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WebDavResourceFactory implements CreateResourceRequest.Handler {
    private final EventContext context;
    private final Logger logger;

    /**
     * The context must be non-null; the handler binding is made here, so the instance answers
     * requests as soon as it is built.
     */
    public WebDavResourceFactory(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.logger = Logger.getLogger(strings[2]);
        this.context.bind(CreateResourceRequest.class, this);
    }

    public void handle(CreateResourceRequest request) {
        ResourceDescriptor descriptor = request.getDescriptor();
        // Descriptors of any other type are left alone: the request gets neither a resource nor an
        // error from this handler.
        if (!(descriptor instanceof WebDavResourceDescriptor)) {
            return;
        }

        // Declared outside the try so the catch can close its log stream; it is still null when
        // getFileTransfer throws, and closeLogging accepts that.
        WebdavStorage storage = null;
        try {
            storage = getFileTransfer((WebDavResourceDescriptor) descriptor);
            storage.disconnect();
            request.setResource(new WebDavTransferResource(descriptor, storage));
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[7], e);
            closeLogging(storage);
            request.setError(new CreateResourceRequest.CreationException(e));
        }
    }

    private WebdavStorage getFileTransfer(WebDavResourceDescriptor descriptor) throws Exception {
        String url = createUrl(descriptor);
        WebdavStorage storage = new WebdavStorage(url, descriptor.getUsername() + "" + descriptor.getDomain(),
                descriptor.getPassword());
        // setupLogging handles its own failures, so a bad log directory never stops the storage
        // from being created and returned.
        setupLogging(storage, descriptor);
        return storage;
    }

    private String createUrl(WebDavResourceDescriptor descriptor) {
        // The scheme is one of two entries in strings, chosen by the descriptor's SSL flag.
        String scheme = descriptor.getUseSsl() ? strings[1] : strings[0];
        // The path is appended only when StringTools.isValidString accepts it; otherwise the URL
        // ends after the port.
        String pathPart = StringTools.isValidString(descriptor.getPath()) ? "" + descriptor.getPath() : "";

        return scheme + descriptor.getHost() + "" + descriptor.getPort() + pathPart;
    }

    /**
     * With no usable log directory, log output goes to a NullOutputStream and setSecure(false) is
     * called. With a directory, a new temp file there receives the log and setSecure(true) is
     * called.
     */
    private void setupLogging(RemoteFileSystem storage, WebDavResourceDescriptor descriptor) {
        String logDirectory = descriptor.getLogDirectory();
        if (!StringTools.isValidString(logDirectory)) {
            storage.setLogStream(new PrintStream(new NullOutputStream()));
            storage.setSecure(false);
            return;
        }

        try {
            File directory = createDirectory(logDirectory);
            // File.createTempFile gives each storage its own file named from the host and a fixed
            // suffix; it throws IllegalArgumentException for a prefix under three characters,
            // which the catch below logs.
            File tempFile = File.createTempFile(descriptor.getHost() + "", strings[4], directory);
            storage.setLogStream(new PrintStream(new FileOutputStream(tempFile)));
            storage.setSecure(true);
        } catch (Throwable throwable) {
            logger.log(Level.WARNING, strings[3], throwable);
        }
    }

    /**
     * Used only on the failure path; it does nothing for a null storage or a storage without a log
     * stream.
     */
    private void closeLogging(RemoteFileSystem storage) {
        if (storage == null || storage.getLogStream() == null) {
            return;
        }
        IOTools.close(storage.getLogStream());
    }

    private File createDirectory(String path) {
        File directory = new File(path);
        if (!directory.exists()) {
            // mkdirs() || exists() also accepts a directory that another thread or process created
            // in between.
            Assert.isTrue(directory.mkdirs() || directory.exists(), strings[6]);
        } else {
            // An existing path must be a directory; either Assert failure ends in setupLogging's
            // catch.
            Assert.isTrue(directory.isDirectory(), strings[5]);
        }
        return directory;
    }

    /**
     * Logger name, messages, URL schemes and the temp-file suffix are built at class load by
     * passing each literal through toXorChars and then decrypt; the methods above use indices 0 to
     * 7.
     */
    private static final String[] strings = {
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars(""))
    };

    private static char[] toXorChars(String string) {
        final char[] chars = string.toCharArray();

        // Only a one-character input gets this extra XOR with 64 before decrypt; longer inputs
        // pass through unchanged.
        if (chars.length == 1)
            chars[0] ^= 64;

        return chars;
    }

    // each character is XORed with a repeating five-character key
    private static String decrypt(char[] chars) {
        for (int j = 0, charsLength = chars.length; j < charsLength; j++)
            chars[j] ^= new char[]{29, 59, 113, 5, 64}[j % 5];

        // intern returns the pooled instance, so equal decoded texts share one String.
        return new String(chars).intern();
    }
}
