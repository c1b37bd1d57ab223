/*
 * Manages JDBC data store services for domains through the event context. onSet turns a
 * DBStoreServiceDescriptor into a JdbcDataStore after an access check. onGet reads a descriptor
 * back out of a running store, and handleAccessRequest refuses a descriptor equal to one that an
 * existing store already uses. onFileStoreEvent adds JdbcDataStore to the list of data store
 * types. Each handler first checks the exact descriptor or target class and returns quietly
 * otherwise, which leaves the event to other managers bound to it.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.datastore.JdbcDataStore;
import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class DBStoreServiceManager extends AbstractServiceHandler implements FileStoreEventHandler {

    public DBStoreServiceManager(EventContext context, String id, DataFileFactory dataFileFactory) {
        super(context, id, dataFileFactory);
        bindEvents();
    }

    /**
     * A PermissionException from checkAccess becomes a PermissionDeniedResult on the event. Any
     * other failure, including one thrown while the JdbcDataStore is being built, is logged and
     * wrapped in a ManagementException, so no exception leaves this method.
     */
    public synchronized void onSet(ServiceRequestEvent3 event) {
        if (!isSupported(event.getDescriptor()))
            return;
        try {
            checkAccess(event, JdbcDataStore.class);
            DBStoreServiceDescriptor descriptor = (DBStoreServiceDescriptor) event.getDescriptor();
            event.setService(new JdbcDataStore(event.getDomain(), descriptor));
        } catch (PermissionException e) {
            event.setFailure(new PermissionDeniedResult());
        } catch (Throwable e) {
            logger2.log(Level.WARNING, messages[1], e);
            event.setFailure(new ManagementException(e));
        }
    }

    /**
     * The descriptor starts empty and is filled by the store's own configure, so it reflects the
     * settings of the running store.
     */
    public synchronized void onGet(ServiceRequestEvent2 event) {
        if (!isDatastoreTransport(event.getTarget()))
            return;
        JdbcDataStore dataStore = (JdbcDataStore) event.getTarget();
        DBStoreServiceDescriptor descriptor = new DBStoreServiceDescriptor();
        dataStore.configure(descriptor);
        event.setDescriptor(descriptor);
    }

    /**
     * Compares the new descriptor with one rebuilt from each existing JdbcDataStore candidate. An
     * equal one marks the request denied with a PermissionException that names the store and its
     * domain.
     */
    public synchronized void handleAccessRequest(ServiceAccessRequest request) {
        boolean verbose = Debug;
        if (!isSupported(request.getServiceDescriptor()))
            return;
        DBStoreServiceDescriptor newOne = (DBStoreServiceDescriptor) request.getServiceDescriptor();
        for (Startable candidate : request.copyCandidates(JdbcDataStore.class)) {
            JdbcDataStore dataStore = (JdbcDataStore) candidate;
            DBStoreServiceDescriptor service = new DBStoreServiceDescriptor();
            dataStore.configure(service);
            if (newOne.equals(service))
                request.setDenied(new PermissionException(dataStore + messages[0] + dataStore.getDomain()));
            if (verbose)
                break;
        }
    }

    public synchronized void onFileStoreEvent(DatastoreServiceTypeLoader event) {
        event.addType(JdbcDataStore.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // Lets DatastoreServiceTypeLoader events reach onFileStoreEvent, on top of the events the
        // superclass binds.
        context.bind(DatastoreServiceTypeLoader.class, this);
    }

    @Override
    protected boolean isSupported(ServiceDescriptor descriptor) {
        // The match is on the exact class, so a subclass of DBStoreServiceDescriptor is not
        // handled here.
        return DBStoreServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean isDatastoreTransport(Startable transport) {
        return (JdbcDataStore.class.equals(transport.getClass()));
    }

    private static final String[] messages = new String[]{
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    private static char[] toXorChars(String target) {
        char[] chars = target.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 29;
        return chars;
    }

    /**
     * Changes each character by a five-value cycle chosen by index modulo 5, working in place on
     * the given array, and interns the result.
     */
    private static String decodeString(char[] in) {
        int len = in.length;
        char[] out = in;
        for (int i = 0; i < len; i++) {
            out[i] ^= new int[]{60, 59, 96, 33, 29}[i % 5];
        }
        return new String(out).intern();
    }
}
