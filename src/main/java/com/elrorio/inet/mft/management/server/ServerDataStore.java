/*
 * Reads and writes one server's persisted objects (its Configuration and its service descriptor or
 * descriptors) as files in a per-server directory. open finds the storage root by dispatching a
 * FileEvent for the domain, appends the server name, and creates that directory when clean is set.
 * The constructor instead accepts any directory directly. Each read and write goes through the
 * DataFileFactory, and a creation failure is rethrown as an IOException that keeps it as its
 * cause.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFileFactory;

import java.io.File;
import java.io.IOException;

public class ServerDataStore {

    protected static final String configurationFileName = decodeString(decodeChars(""));

    /**
     * Both saveServiceDescriptor and saveServiceDescriptors use this name, so a single descriptor
     * and an array overwrite each other. The load method used must match what was saved, or its
     * cast throws ClassCastException.
     */
    protected static final String serviceFileName = decodeString(decodeChars(""));

    private final File directory;
    private final DataFileFactory dataFileFactory;

    private static final String mkdirErrorPrefix = decodeString(decodeChars(""));

    public static ServerDataStore open(EventContext context, Domain server, String serverName, DataFileFactory dataFileFactory, boolean clean) throws IOException {
        try {
            FileEvent event = new FileEvent(context, server);
            event.dispatch();
            File storage = event.getFile();
            File directory = new File(storage, serverName);
            if (!directory.isDirectory()) {
                // The directory is created only when clean is true and it is missing, and only
                // with mkdir, so the storage root must already exist. Otherwise a missing
                // directory is passed on as it is, and later non-mandatory reads return null.
                if (clean) {
                    if (!directory.mkdir()) {
                        throw new IOException(mkdirErrorPrefix + directory.getAbsolutePath());
                    }
                }
            }
            return new ServerDataStore(directory, dataFileFactory);
        } catch (Exception ex) {
            // Each failure, including the mkdir IOException above, becomes a new IOException that
            // carries only the message, with no cause attached.
            throw new IOException(ex.getMessage());
        }
    }

    public ServerDataStore(File directory, DataFileFactory dataFileFactory) {
        Assert.notNull(directory);
        this.directory = directory;

        Assert.notNull(dataFileFactory);
        this.dataFileFactory = dataFileFactory;
    }

    public File getDirectory() {
        return directory;
    }

    public File getServiceFile() {
        return new File(directory, serviceFileName);
    }

    public File getConfigurationFile() {
        return new File(directory, configurationFileName);
    }

    public void writeObject(Object obj, String fileName) throws IOException {
        try {
            // A new DataFile is created for every call rather than kept between calls.
            dataFileFactory.create((new File(directory, fileName)).getPath()).write(obj);
        } catch (DataFileFactory.CreationException ex) {
            IOException ioex = new IOException(ex.getMessage());
            // The IOException(String) constructor takes no cause, so initCause keeps the
            // CreationException reachable.
            ioex.initCause(ex);
            throw ioex;
        }
    }

    public Object readObject(String fileName, boolean mustExist) throws IOException {
        File file = new File(directory, fileName);
        // A missing file yields null only when mustExist is false; with mustExist true the read is
        // attempted anyway and its failure surfaces from the DataFile.
        if (!file.exists()) {
            if (!mustExist) {
                return null;
            }
        }

        try {
            return dataFileFactory.create(file.getPath()).read();
        } catch (DataFileFactory.CreationException ex) {
            IOException ioex = new IOException(ex.getMessage());
            ioex.initCause(ex);
            throw ioex;
        }
    }

    public void saveConfiguration(Configuration configuration) throws IOException {
        writeObject(configuration, configurationFileName);
    }

    public Configuration loadConfiguration() throws IOException {
        // Returns null when the configuration file does not exist yet.
        return (Configuration) readObject(configurationFileName, false);
    }

    public void saveServiceDescriptor(ServiceDescriptor serviceDescriptor) throws IOException {
        writeObject(serviceDescriptor, serviceFileName);
    }

    public ServiceDescriptor loadServiceDescriptor() throws IOException {
        return (ServiceDescriptor) readObject(serviceFileName, false);
    }

    public void saveServiceDescriptors(ServiceDescriptor[] serviceDescriptors) throws IOException {
        writeObject(serviceDescriptors, serviceFileName);
    }

    public ServiceDescriptor[] loadServiceDescriptors() throws IOException {
        return (ServiceDescriptor[]) readObject(serviceFileName, false);
    }

    public void deleteDirectory() {
        FileTools.delete(directory, true);
    }

    private static char[] decodeChars(String src) {
        char[] chars = src.toCharArray();

        // A single character is XOR-flipped; any other input reaches decodeString unchanged.
        if (chars.length == 1)
            chars[0] ^= 78;

        return chars;
    }

    // XOR-decodes an embedded string constant with a five-key cycle.
    private static String decodeString(char[] src) {
        char ch[] = src;

        for (int i = 0, n = ch.length; i < n; i++) {
            char c = ch[i];

            switch (i % 5) {
                case 0:
                    c ^= 30;
                    break;

                case 1:
                    c ^= 44;
                    break;

                case 2:
                    c ^= 85;
                    break;

                case 3:
                    c ^= 10;
                    break;

                default:
                    c ^= 78;
                    break;
            }

            ch[i] = c;
        }

        return new String(ch).intern();
    }
}
