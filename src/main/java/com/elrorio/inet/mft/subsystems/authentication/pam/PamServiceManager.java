/*
 * Handles PAM authentication services on top of AbstractServiceHandler, which takes the event
 * context, service name and data-file factory. A set request with an exact
 * PamAuthenticationServiceDescriptor becomes a new PamAuthenticationService after an access check,
 * and a get request turns a running PAM service back into a descriptor. Access requests are handed
 * to the inherited enforceDenial with the PAM descriptor and service classes. The type-loader
 * binding is added to the inherited bindings when the manager is built.
 */
package com.elrorio.inet.mft.subsystems.authentication.pam;

import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.AbstractServiceHandler;
import com.elrorio.inet.mft.management.server.AuthenticationServiceTypeListener;
import com.elrorio.inet.mft.management.server.AuthenticationServiceTypeLoader;
import com.elrorio.inet.mft.management.server.ManagementException;
import com.elrorio.inet.mft.management.server.PermissionDeniedResult;
import com.elrorio.inet.mft.management.server.ServiceAccessRequest;
import com.elrorio.inet.mft.management.server.ServiceRequestEvent2;
import com.elrorio.inet.mft.management.server.ServiceRequestEvent3;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class PamServiceManager extends AbstractServiceHandler implements AuthenticationServiceTypeListener {

    /**
     * Message logged with the exception when a service cannot be created.
     */
    private static final String displayName = decodeString(toXorChars(""));

    public PamServiceManager(EventContext context, String serviceName, DataFileFactory dataFileFactory) {
        super(context, serviceName, dataFileFactory);
        // Called after the super constructor so the inherited fields exist when the overridden
        // bindEvents runs.
        bindEvents();
    }

    public synchronized void onSet(ServiceRequestEvent3 evt) {
        if (!isSupported(evt.getDescriptor())) {
            return;
        }
        try {
            // Inherited check; a PermissionException from it becomes a PermissionDeniedResult
            // below.
            checkAccess(evt, PamAuthenticationService.class);

            PamAuthenticationServiceDescriptor descriptor = (PamAuthenticationServiceDescriptor) evt.getDescriptor();
            evt.setService(
                    new PamAuthenticationService(
                            evt.getDomain(),
                            descriptor.getAccountTemplate(),
                            descriptor.isDebugEnabled()
                    )
            );

        } catch (PermissionException e) {
            evt.setFailure(new PermissionDeniedResult());
        } catch (Throwable e) {
            // Other failures are logged at WARNING before being wrapped, unlike permission
            // refusals, which are not logged.
            logger2.log(Level.WARNING, displayName, e);
            evt.setFailure(new ManagementException(e));
        }
    }

    public synchronized void onGet(ServiceRequestEvent2 evt) {
        if (!isPamService(evt.getTarget())) {
            return;
        }
        PamAuthenticationService service = (PamAuthenticationService) evt.getTarget();
        // The reverse of onSet: the debug flag and template name are copied into a new descriptor.
        evt.setDescriptor(
                new PamAuthenticationServiceDescriptor(
                        service.isDebugEnabled(),
                        service.getAccountTemplate()
                )
        );
    }

    public synchronized void handleAccessRequest(ServiceAccessRequest evt) {
        // The descriptor class decides which requests apply, and the service class is the existing
        // handler to look for.
        enforceDenial(evt, PamAuthenticationServiceDescriptor.class, PamAuthenticationService.class);
    }

    public synchronized void onServiceTypeLoad(AuthenticationServiceTypeLoader evt) {
        evt.addType(PamAuthenticationService.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // Added after the inherited bindings so this manager can also register its service type.
        context.bind(AuthenticationServiceTypeLoader.class, this);
    }

    @Override
    protected boolean isSupported(ServiceDescriptor descriptor) {
        // Exact class match; subclasses and a null descriptor are not accepted, and a null
        // descriptor throws NullPointerException.
        return PamAuthenticationServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean isPamService(Startable service) {
        return PamAuthenticationService.class.equals(service.getClass());
    }

    // First step of decoding the XOR-obfuscated string constants.
    private static char[] toXorChars(String s) {
        // A one-character input is XORed with 0x38; longer inputs come back unchanged as a new
        // array.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x38;
        }
        return chars;
    }

    // XORs each character with a five-value rotating key.
    private static String decodeString(char[] chars) {
        // The key depends on index mod 5, for example index 6 uses the index-1 key of 40, and the
        // result is interned.
        int length = chars.length;
        for (int j = 0; length > j; ++j) {
            char ch = chars[j];
            int ch2;
            switch (j % 5) {
                case 0:
                    ch2 = 0x68;
                    break;
                case 1:
                    ch2 = 40;
                    break;
                case 2:
                    ch2 = 12;
                    break;
                case 3:
                    ch2 = 73;
                    break;
                default:
                    ch2 = 56;
                    break;
            }
            chars[j] = (char) (ch ^ ch2);
        }
        return new String(chars).intern();
    }

}
