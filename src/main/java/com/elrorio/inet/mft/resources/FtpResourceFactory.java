package com.elrorio.inet.mft.resources;

import com.elrorio.FtpClient;
import com.elrorio.ImplicitSslFtpClient;
import com.elrorio.NestedException;
import com.elrorio.RemoteFileSystem;
import com.elrorio.SftpClient;
import com.elrorio.inet.mft.common.KeyPairEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.KeyStoreTools;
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
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Factory for FTP file transfer resources.
 * <p/>
 * Handles resource creation requests for FTP descriptors and, when a log
 * directory is configured, writes the client's log output to a file there.
 */

public class FtpResourceFactory implements Handler {
    /**
     * Constructor
     *
     * @param   context Reference to current event context, used for event passing.
     */
    public FtpResourceFactory(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        logger = Logger.getLogger(strings[2]);
        this.context.bind(CreateResourceRequest.class, this);
    }

    /**
     * Handle method
     * This method is invoked on a resource creation request; only FTP descriptors are handled
     *
     * @param   request The request containing the resource definition
     */
    public void handle(CreateResourceRequest request) {
        ResourceDescriptor descriptor = request.getDescriptor();
        if (!(descriptor instanceof FtpResourceDescriptor)) {
            return;
        }

        RemoteFileSystem transfer = null;
        try {
            transfer = getFileTransfer((FtpResourceDescriptor) descriptor);
            transfer.disconnect();
            request.setResource(new FileTransferResource(descriptor, transfer));
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[3], t);
            closeLogging(transfer);
            request.setError(new CreationException(t));
        }
    }

    /** The connection types that getFileTransfer tells apart: plain, explicit SSL, implicit SSL. */
    static String[] getConnectionTypes() {
        return new String[]{strings[6], strings[7], strings[4]};
    }

    /**
     * Creates the file transfer implementation for the descriptor's connection type.
     *
     * @param descriptor        Ftp parameters from the config
     * @return                  A valid file transfer reference
     * @throws Exception        when the connection type is unknown or the client cannot be created
     */
    private RemoteFileSystem getFileTransfer(FtpResourceDescriptor descriptor)
            throws Exception {
        int state = ReverseProxyUpdatedEvent.mode;
        RemoteFileSystem fileTransfer;
        String connectionType = descriptor.getConnectionType();

        if (strings[6].equals(connectionType)) {
            fileTransfer = createRegularTransfer(descriptor);
            if (state == 0) {
                fileTransfer.setBufferSize((int) descriptor.getTimeout());
                setupLogging(fileTransfer, descriptor);
                return fileTransfer;
            }
        }

        if (strings[7].equals(connectionType)) {
            fileTransfer = createExplicitSslTransfer(descriptor);
            if (state == 0) {
                fileTransfer.setBufferSize((int) descriptor.getTimeout());
                setupLogging(fileTransfer, descriptor);
                return fileTransfer;
            }
        }

        if (strings[4].equals(connectionType)) {
            fileTransfer = createImplicitSslTransfer(descriptor);
            if (state == 0) {
                fileTransfer.setBufferSize((int) descriptor.getTimeout());
                setupLogging(fileTransfer, descriptor);
                return fileTransfer;
            }
        }
        throw new NestedException(strings[5] + connectionType);
    }

    /**
     * Creates an implicit SSL instance of FileTransfer.
     *
     * @param descriptor  Ftp parameters from the config
     * @return            Newly created file transfer instance
     * @throws Exception  On errors
     */
    private RemoteFileSystem createImplicitSslTransfer(FtpResourceDescriptor descriptor) throws Exception {
        ImplicitSslFtpClient client = new ImplicitSslFtpClient(
                descriptor.getHost(),
                descriptor.getUsername(),
                descriptor.getPassword(),
                descriptor.getPort());
        if (StringTools.isValidString(descriptor.getKey())) {
            client.setKeyStore(getKeyStore(descriptor.getKey()), "");
        }
        return client;
    }

    /**
     * Creates an explicit SSL instance of FileTransfer.
     *
     * @param descriptor  Ftp parameters from the config
     * @return            Newly created file transfer instance
     * @throws Exception  On errors
     */
    private RemoteFileSystem createExplicitSslTransfer(FtpResourceDescriptor descriptor) throws Exception {
        FtpClient client = new FtpClient(
                descriptor.getHost(),
                descriptor.getUsername(),
                descriptor.getPassword(),
                descriptor.getPort());
        if (StringTools.isValidString(descriptor.getKey())) {
            client.setKeyStore(getKeyStore(descriptor.getKey()), "");
        }
        return client;
    }

    /**
     * Creates a regular instance of FileTransfer.
     *
     * @param descriptor  Ftp parameters from the config
     * @return Newly created file transfer instance
     */
    private RemoteFileSystem createRegularTransfer(FtpResourceDescriptor descriptor) {
        return new SftpClient(
                descriptor.getHost(),
                descriptor.getUsername(),
                descriptor.getPassword(),
                descriptor.getPort());
    }

    /**
     * Get the keystore for ssl client
     *
     * @param key                   The key name, also used as the entry alias
     * @return                      The keystore
     * @throws HandleException      On errors
     * @throws KeyStoreException    On errors
     */
    private KeyStore getKeyStore(String key) throws HandleException, KeyStoreException {
        KeyPairEvent event = new KeyPairEvent(context, key).dispatch();
        KeyStore store = KeyStoreTools.createNew();
        store.setKeyEntry(key, event.getPrivateKey(), new char[0], event.getCertificates());
        return store;
    }

    /**
     * Directs the transfer's log output to a temporary file in the descriptor's
     * log directory, or discards it when no log directory is set.
     *
     * @param fileTransfer  The file transfer instance
     * @param descriptor    The resource descriptor
     */
    private synchronized void setupLogging(RemoteFileSystem fileTransfer, FtpResourceDescriptor descriptor) {
        String logLocation = descriptor.getLogDirectory();
        if (!StringTools.isValidString(logLocation)) {
            fileTransfer.setLogStream(new PrintStream(new NullOutputStream()));
            fileTransfer.setSecure(false);
            return;
        }

        try {
            File location = createDirectory(logLocation);
            File logFile = File.createTempFile(descriptor.getHost() + "", strings[0], location);
            fileTransfer.setLogStream(new PrintStream(new FileOutputStream(logFile)));
            fileTransfer.setSecure(true);
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[1], t);
        }
    }

    /**
     * Closes the log stream of the given transfer, if any
     *
     * @param fileTransfer  The file transfer instance, may be null
     */
    private void closeLogging(RemoteFileSystem fileTransfer) {
        if (fileTransfer == null || fileTransfer.getLogStream() == null) {
            return;
        }
        IOTools.close(fileTransfer.getLogStream());
    }

    /**
     * Creates the directory if it does not exist.
     *
     * @param path  The path of the directory to create
     * @return      A reference to the directory
     */
    private File createDirectory(String path) {
        File location = new File(path);
        if (!location.exists()) {
            Assert.isTrue(location.mkdirs() || location.exists(), strings[9]);
            if (ReverseProxyUpdatedEvent.mode == 0) {
                return location;
            }
        }
        Assert.isTrue(location.isDirectory(), strings[8]);
        return location;
    }

    static {
        strings = new String[]{
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars(""))
        };
    }

    private static char[] toXorChars(String string) {
        char str[] = string.toCharArray();
        if (str.length == 1) str[0] ^= 0x54;
        return str;
    }

    private static String decodeXorString(char str[]) {
        for (int i = 0, len = str.length; i < len; i++) {
            switch (i % 5) {
                case 0:  str[i] ^= '>'; break;
                case 1:  str[i] ^= '\036'; break;
                case 2:  str[i] ^= '9'; break;
                case 3:  str[i] ^= '2'; break;
                default: str[i] ^= 'T';
            }
        }
        return new String(str).intern();
    }

    private final EventContext context;
    private final Logger logger;

    private static final String strings[];
}
