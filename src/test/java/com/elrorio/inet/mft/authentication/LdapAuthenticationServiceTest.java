package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.CommandException;
import com.elrorio.inet.FileOperationEvent;
import com.elrorio.inet.InvalidCredentialsResponse;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;
import org.junit.jupiter.api.Test;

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

        // Each domain has only its own service, so every loop pass checks one of the two.
        for (EventContext domain : new EventContext[] {byBind, bySearch}) {
            CommandException refused = assertThrows(CommandException.class,
                    () -> new FileOperationEvent(domain, "alice", "alicepass", HOST, false).complete());
            // The same response type as a wrong password: from outside, this refusal cannot be
            // told from one.
            assertInstanceOf(InvalidCredentialsResponse.class, refused);
        }
    }
}
