package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.CommandException;
import com.elrorio.inet.FileOperationEvent;
import com.elrorio.inet.InvalidCredentialsResponse;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.subsystems.authentication.Credentials;
import com.elrorio.inet.mft.subsystems.authentication.InvalidCredentialsException;
import com.elrorio.util.event.EventContext;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import javax.naming.Context;
import javax.naming.directory.DirContext;
import javax.naming.spi.InitialContextFactory;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Sign-in by LDAP (bind, and bind then search) as far as it goes: the JNDI environment's keys are hidden
 * (empty), so no context is made and every password, the right one of the slapd that .ci/run starts
 * (uid=alice / alicepass) too, is refused before the server is reached.
 */
class LdapAuthenticationServiceTest {

    private static final String HOST = "127.0.0.1";
    private static final int PORT = 55389;
    private static final String DN = "uid=alice,dc=mft,dc=test";

    @Test
    void evenTheRightPasswordIsRefusedBeforeTheServer() {
        Domain byBind = new Domain("bind", "ldap");
        new LdapAuthenticationService(byBind, HOST, PORT, false, DN, null, false);
        Domain bySearch = new Domain("search", "ldap");
        new LdapAuthenticationService2(bySearch, HOST, PORT, false, DN, null, "", "dc=mft,dc=test", "(uid=alice)", null, null);

        for (EventContext domain : new EventContext[] {byBind, bySearch}) {
            CommandException refused = assertThrows(CommandException.class,
                    () -> new FileOperationEvent(domain, "alice", "alicepass", HOST, false).complete());
            assertInstanceOf(InvalidCredentialsResponse.class, refused);
        }
    }

    /** A directory that lets every simple bind through, as one does an anonymous bind (empty password). */
    public static final class AnyBindFactory implements InitialContextFactory {
        public Context getInitialContext(Hashtable<?, ?> environment) {
            return (Context) Proxy.newProxyInstance(DirContext.class.getClassLoader(),
                    new Class[] {DirContext.class}, (proxy, method, args) -> null);
        }
    }

    // The bind-then-search sign-in's bind, given a user name and an empty password, is refused before
    // any bind: the directory (the test's, named by the JNDI system property, which the hidden keys
    // leave in force) would take it as an anonymous bind and let it through.
    @Test
    void anEmptyPasswordIsRefusedBeforeTheBind() {
        Domain bySearch = new Domain("search", "ldap");
        LdapAuthenticationService2 service = new LdapAuthenticationService2(bySearch, HOST, PORT, false, DN, null, "",
                "dc=mft,dc=test", "(uid=alice)", null, null);
        String before = System.setProperty(Context.INITIAL_CONTEXT_FACTORY, AnyBindFactory.class.getName());
        try {
            assertThrows(InvalidCredentialsException.class,
                    () -> service.authenticate(new Credentials("alice", "", HOST, "search")));
        } finally {
            if (before == null) {
                System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
            } else {
                System.setProperty(Context.INITIAL_CONTEXT_FACTORY, before);
            }
        }
    }
}
