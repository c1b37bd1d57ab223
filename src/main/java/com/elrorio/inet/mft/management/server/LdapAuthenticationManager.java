/*
 * Builds LDAP authentication services from descriptors and describes existing ones back as
 * descriptors. onSet turns an LDAPAuthenticationServiceDescriptor into a new
 * LdapAuthenticationService2 after an access check, and onGet does the reverse for a live service.
 * handleAccessRequest and onServiceTypeLoad guard the type and advertise it. All public handlers
 * synchronize on this manager, so they run one at a time. The constructor calls bindEvents, which
 * adds the AuthenticationServiceTypeLoader binding to those set up by the superclass.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.authentication.LdapAuthenticationService2;
import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class LdapAuthenticationManager extends AbstractServiceHandler implements AuthenticationServiceTypeListener {

    private static final String logMessage = decodeString(toXorChars(""));

    public LdapAuthenticationManager(EventContext context, String serverName, DataFileFactory dataFileFactory) {
        super(context, serverName, dataFileFactory);

        bindEvents();
    }

    @Override
    public synchronized void onSet(ServiceRequestEvent3 request) {
        // Descriptors of other types are returned from without setting a service or a failure on
        // the request.
        if (!isSupported(request.getDescriptor())) {
            return;
        }
        try {
            // The check runs before the cast and construction, so a denied caller never has a
            // service built; its PermissionException lands in the first catch.
            checkAccess(request, LdapAuthenticationService2.class);

            LDAPAuthenticationServiceDescriptor descriptor = (LDAPAuthenticationServiceDescriptor) request.getDescriptor();

            request.setService(new LdapAuthenticationService2(request.getDomain(), descriptor.getHost(), descriptor.getPort(), descriptor.getUseSsl(),
                                                              descriptor.getUserDN(), descriptor.getSearchUserDN(), descriptor.getPassword(), descriptor.getBaseDN(),
                                                              descriptor.getFilter(), descriptor.getAccountTemplate(), descriptor.getHasher()));
        } catch (PermissionException pex) {
            // A denial is recorded on the request as a result instead of propagating out of onSet.
            request.setFailure(new PermissionDeniedResult());
        } catch (Throwable th) {
            // Any other failure, including one from the descriptor getters or the service
            // constructor, is logged at WARNING and handed back wrapped in a ManagementException.
            logger2.log(Level.WARNING, logMessage, th);
            request.setFailure(new ManagementException(th));
        }
    }

    @Override
    public synchronized void onGet(ServiceRequestEvent2 request) {
        if (!isLdapType(request.getTarget())) {
            return;
        }

        LdapAuthenticationService2 service = (LdapAuthenticationService2) request.getTarget();

        // The hasher is reported by its class name rather than as the instance, or as null when
        // the service has none.
        request.setDescriptor(new LDAPAuthenticationServiceDescriptor(service.getHost(), service.getPort(), service.getUserNameTemplate(),
                                                                      service.getBindDnTemplate(), service.getPasswordTemplate(), service.getSearchFilterTemplate(),
                                                                      service.getSearchBaseTemplate(), service.getTemplateAccountName(),
                                                                      service.getHasher() != null ? service.getHasher().getClass().getName() : null,
                                                                      service.isUseSsl()));
    }

    public synchronized void handleAccessRequest(ServiceAccessRequest request) {
        enforceDenial(request, LDAPAuthenticationServiceDescriptor.class, LdapAuthenticationService2.class);
    }

    @Override
    public synchronized void onServiceTypeLoad(AuthenticationServiceTypeLoader loader) {
        // Adds LdapAuthenticationService2 to the set of authentication service types each loader
        // that reaches this handler collects.
        loader.addType(LdapAuthenticationService2.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // This binding routes AuthenticationServiceTypeLoader events to onServiceTypeLoad.
        context.bind(AuthenticationServiceTypeLoader.class, this);
    }

    @Override
    protected boolean isSupported(ServiceDescriptor serviceDescriptor) {
        // Uses exact class equality rather than instanceof, so a subclass of the LDAP descriptor
        // is not treated as supported.
        return LDAPAuthenticationServiceDescriptor.class.equals(serviceDescriptor.getClass());
    }

    private boolean isLdapType(Startable service) {
        // Same exact-class test as isSupported, applied to the running service in onGet.
        return LdapAuthenticationService2.class.equals(service.getClass());
    }

    /**
     * Returns the characters of src, XOR-flipping the character only when there is exactly one;
     * empty or longer input is returned unchanged.
     */
    private static char[] toXorChars(String src) {
        char[] chars = src.toCharArray();

        if (chars.length == 1)
            chars[0] ^= 127;

        return chars;
    }

    // XOR-decodes an embedded string constant with a five-key cycle.
    private static String decodeString(char[] src) {
        // Works in place on the passed array, which ends up holding the result; the returned
        // string is interned.
        char ch[] = src;

        for (int i = 0, n = ch.length; i < n; i++) {
            char c = ch[i];

            switch (i % 5) {
                case 0:
                    c ^= 36;
                    break;

                case 1:
                    c ^= 24;
                    break;

                case 2:
                    c ^= 51;
                    break;

                case 3:
                    c ^= 112;
                    break;

                default:
                    c ^= 127;
                    break;
            }

            ch[i] = c;
        }

        return new String(ch).intern();
    }
}
