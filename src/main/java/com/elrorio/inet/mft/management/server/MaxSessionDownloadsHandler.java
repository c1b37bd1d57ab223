/*
 * Manages the session download limit service: it turns a MaxSessionDownloadsServiceDescriptor into
 * an ActiveTransferLimitRule for a domain, and turns a running rule back into a descriptor.
 * Storage, save, delete and list come from AbstractServiceHandler. This class adds the mapping, an
 * access check that refuses a second rule per domain, and registration of the rule class through
 * ServiceClassesEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.management.descriptors.MaxSessionDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.ActiveTransferLimitRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxSessionDownloadsHandler extends AbstractServiceHandler
        implements ServiceClassesHandler {

    private static final String message = decodeString(toXorChars(""));

    public MaxSessionDownloadsHandler(
            EventContext aContext,
            String aServiceName,
            DataFileFactory datafileFactory) {
        super(aContext, aServiceName, datafileFactory);
        // The bindings run after super, so the inherited context field is already set.
        bindEvents();
    }

    public synchronized void onSet(ServiceRequestEvent3 event) {
        if (!isSupported(event.getDescriptor())) {
            return;
        }

        try {
            // Only forced requests go through the access check; a denial ends here as a
            // PermissionException.
            checkAccess(event, ActiveTransferLimitRule.class);
            MaxSessionDownloadsServiceDescriptor descriptor =
                    (MaxSessionDownloadsServiceDescriptor) event.getDescriptor();
            // The rule's limit is taken as it stands from descriptor.getValue().
            ActiveTransferLimitRule service = new ActiveTransferLimitRule(
                    event.getDomain(), descriptor.getValue());
            event.setService(service);
        } catch (PermissionException e) {
            event.setFailure(new PermissionDeniedResult());
        } catch (Throwable e) {
            logger2.log(Level.WARNING, message, e);
            event.setFailure(new ManagementException(e));
        }
    }

    public synchronized void onGet(ServiceRequestEvent2 event) {
        // Matches the exact ActiveTransferLimitRule class only, mirroring isSupported on the
        // descriptor side.
        if (!isSecurityType(event.getTarget())) {
            return;
        }

        ActiveTransferLimitRule service =
                (ActiveTransferLimitRule) event.getTarget();
        event.setDescriptor(new MaxSessionDownloadsServiceDescriptor(
                service.getMaxActiveTransfers()));
    }

    public synchronized void handleAccessRequest(ServiceAccessRequest request) {
        // Denies a request for this descriptor type when the domain already has an
        // ActiveTransferLimitRule handler.
        enforceDenial(
                request,
                MaxSessionDownloadsServiceDescriptor.class,
                ActiveTransferLimitRule.class);
    }

    public synchronized void onRegisterType(ServiceClassesEvent event) {
        // Adds the rule class to the set of known service classes when a ServiceClassesEvent is
        // dispatched.
        event.addClass(ActiveTransferLimitRule.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // Adds ServiceClassesEvent on top of the six bindings made by the base class.
        context.bind(ServiceClassesEvent.class, this);
    }

    @Override
    protected boolean isSupported(ServiceDescriptor descriptor) {
        return MaxSessionDownloadsServiceDescriptor.class.equals(
                descriptor.getClass());
    }

    private boolean isSecurityType(Startable startable) {
        return ActiveTransferLimitRule.class.equals(startable.getClass());
    }
    private static char[] toXorChars(String str) {
            char[] chars = str.toCharArray();
            if (chars.length == 1)
                chars[0] ^= 12;
            return chars;
    }
    // XOR-decodes the characters with a repeating five-value key
    private static String decodeString(char[] encoded) {
        char dk[];
        for(int i = 0; i < (dk = encoded).length; i++)
            dk[i] = (char)(encoded[i] ^ key(i));
        return (new String(encoded)).intern();
    }
    private static int key(int index) {
        switch(index % 5) {
        case 0:
            return 56;

        case 1:
            return 68;

        case 2:
            return 52;

        case 3:
            return 93;
        }
        return 12;
    }
}
