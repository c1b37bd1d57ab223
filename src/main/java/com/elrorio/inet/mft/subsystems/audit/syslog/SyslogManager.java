/*
 * Creates and describes syslog auditors for management requests. onSet takes a request carrying a
 * SyslogServiceDescriptor, checks access, turns the descriptor into settings and installs a new
 * SyslogAuditor as the request's service. onGet does the reverse, reading an existing auditor's
 * settings back into a descriptor. Both handlers are synchronized on the manager and ignore
 * requests for other service types.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog;

import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.AbstractServiceHandler;
import com.elrorio.inet.mft.management.server.ManagementException;
import com.elrorio.inet.mft.management.server.PermissionDeniedResult;
import com.elrorio.inet.mft.management.server.ServiceAccessRequest;
import com.elrorio.inet.mft.management.server.ServiceRequestEvent2;
import com.elrorio.inet.mft.management.server.ServiceRequestEvent3;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class SyslogManager extends AbstractServiceHandler {

    /**
     * This flag is passed to SyslogSettingsAdapter.forDescriptor on every onSet.
     */
    private final boolean strict;

    private static final String logMessage = decodeString(toXorChars(""));

    public SyslogManager(EventContext context, String subsystemName, DataFileFactory dataFiles, boolean strict) {
        super(context, subsystemName, dataFiles);
        this.strict = strict;
        // bindEvents runs last, after strict is set.
        bindEvents();
    }

    /**
     * A PermissionException from checkAccess becomes a PermissionDeniedResult. Any other
     * Throwable, including a failure to build the auditor or its socket, is logged at WARNING and
     * reported as a ManagementException, so nothing propagates out of onSet.
     */
    public synchronized void onSet(ServiceRequestEvent3 ev) {
        if (!isSupported(ev.getDescriptor())) {
            return;
        }
        try {
            checkAccess(ev, SyslogAuditor.class);
            final SyslogSettingsAdapter setg = SyslogSettingsAdapter.forDescriptor((SyslogServiceDescriptor) ev.getDescriptor(), strict);
            ev.setService(new SyslogAuditor(ev.getDomain(), setg));
        }
        catch (PermissionException pe) {
            ev.setFailure(new PermissionDeniedResult());
        }
        catch (Throwable t) {
            logger2.log(Level.WARNING, logMessage, t);
            ev.setFailure(new ManagementException(t));
        }
    }

    public synchronized void onGet(ServiceRequestEvent2 ev) {
        if (!isAuditor(ev.getTarget())) {
            return;
        }
        final SyslogAuditor sa = (SyslogAuditor) ev.getTarget();
        // A default adapter is filled by configure from the live auditor, so the returned
        // descriptor reflects the auditor's current sender host and port.
        final SyslogSettingsAdapter sg = SyslogSettingsAdapter.createDefault();
        sa.configure(sg);
        ev.setDescriptor(sg.getDescriptor());
    }

    public void handleAccessRequest(ServiceAccessRequest request) {
        enforceDenial(request, SyslogServiceDescriptor.class, SyslogAuditor.class);
    }

    @Override
    protected boolean isSupported(ServiceDescriptor descriptor) {
        return SyslogServiceDescriptor.class.equals(descriptor.getClass());
    }

    /**
     * The same exact-class rule applies to the target, so a subclass of SyslogAuditor is ignored
     * by onGet.
     */
    private boolean isAuditor(Startable target) {
        return SyslogAuditor.class.equals(target.getClass());
    }

    // First step of the XOR string decoding; single characters get an extra XOR.
    private static char[] toXorChars(final String s) {
        final char[] ref = s.toCharArray();
        if (ref.length == 1) {
            ref[0] ^= 'v';
        }
        return ref;
    }

    // XORs each character with a key that cycles over five values.
    private static String decodeString(final char[] data) {
        final int length = data.length;
        // copy is the passed array itself, so the XOR is done in place on the fresh array from
        // toXorChars.
        char[] copy = data;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) { 
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 118;
                    break;
            }
            copy[i] ^= key;
        }
        // intern() makes equal decoded strings share one pooled instance.
        return new String(copy).intern();
    }

}
