/*
 * Handles file datastores in the service request flow. onSet builds a FileDataStore from a
 * FileStoreServiceDescriptor, and onGet turns a running FileDataStore back into a descriptor.
 * handleAccessRequest denies a request whose descriptor matches an existing candidate store, and
 * onFileStoreEvent registers FileDataStore as a datastore type. Each path checks for the exact
 * class, so subclasses are ignored. The constructor subscribes through the overridden bindEvents,
 * which adds the type-loader binding to the base bindings.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.common.CanonicalPathFilter;
import com.elrorio.inet.mft.datastore.FileDataStore;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class FileStoreServiceHandler extends AbstractServiceHandler
        implements FileStoreEventHandler {

    private static final String[] messages = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")) };

    public FileStoreServiceHandler(
            EventContext context, String descriptor, DataFileFactory factory) {

        super(context, descriptor, factory);
        bindEvents();
    }

    /**
     * The directory is canonicalized against the domain name and written back into the descriptor
     * before the access check and before construction. The new store therefore sees the canonical
     * path. A permission failure is reported as PermissionDeniedResult without logging, while
     * anything else is logged and wrapped in ManagementException.
     */
    public synchronized void onSet(ServiceRequestEvent3 event) {
        if (!isSupported(event.getDescriptor()))
            return;
        try {
            FileStoreServiceDescriptor descriptor =
                    (FileStoreServiceDescriptor) event.getDescriptor();
            descriptor.setDirectory(new
                    CanonicalPathFilter(event.getDomain().getName(), "").apply(descriptor.getDirectory()));
            checkAccess(event, FileDataStore.class);
            event.setService(
                    new FileDataStore(event.getDomain(), descriptor)
            );
        } catch (PermissionException e) {
            event.setFailure(new PermissionDeniedResult());
        } catch (Throwable e) {
            logger.log(Level.WARNING, messages[1], e);
            event.setFailure(new ManagementException(e));
        }
    }

    public synchronized void onGet(ServiceRequestEvent2 event) {
        if (!acceptsService(event.getTarget())) {
            return;
        }
        // Only the directory is copied into a fresh descriptor, so the reply holds nothing else
        // from the service.
        FileDataStore service = (FileDataStore) event.getTarget();
        FileStoreServiceDescriptor descriptor = new FileStoreServiceDescriptor();
        service.fillDirectory(descriptor);
        event.setDescriptor(descriptor);
    }

    public synchronized void handleAccessRequest(ServiceAccessRequest event) {

        boolean debug = AbstractServiceHandler.debugEnabled;

        if (!isSupported(event.getServiceDescriptor())) {
            return;
        }

        FileStoreServiceDescriptor descriptor =
                (FileStoreServiceDescriptor) event.getServiceDescriptor();
        // Each candidate is compared by filling a directory-only descriptor and calling equals
        // against the requested one. A match denies the request, naming the store and its domain
        // in the message.
        for (Startable service : event.copyCandidates(FileDataStore.class)) {
            FileDataStore fs = (FileDataStore) service;
            FileStoreServiceDescriptor checkedDescriptor = new FileStoreServiceDescriptor();
            fs.fillDirectory(checkedDescriptor);
            if (descriptor.equals(checkedDescriptor)) {
                event.setDenied(new PermissionException(
                        fs + messages[0] + fs.getDomain() + ""
                ));
            }
            if (debug) {
                return;
            }
        }
    }

    public synchronized void onFileStoreEvent(DatastoreServiceTypeLoader event) {
        event.addType(FileDataStore.class);
    }

    /**
     * Called from the constructor after super, so context is already set when the extra binding is
     * added.
     */
    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(DatastoreServiceTypeLoader.class, this);
    }

    @Override
    protected boolean isSupported(ServiceDescriptor descriptor) {
        // Uses exact class equality rather than instanceof, and a null descriptor throws
        // NullPointerException.
        return FileStoreServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean acceptsService(Startable service) {
        return FileDataStore.class.equals(service.getClass());
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 3);
        }
        return chars;
    }

    // Reverses the XOR encoding of the string constants.
    private static String decodeString(char[] chars) {
        // The key cycles with the index modulo 5, with a default for the fifth position. Running
        // the loop twice returns the input.
        for (int i = 0, n = chars.length; i < n; i++) {
            int key = 3;
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 13;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
