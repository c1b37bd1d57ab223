package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.CommandException;
import com.elrorio.inet.FileOperationEvent;
import com.elrorio.inet.InvalidCredentialsResponse;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;
import org.junit.jupiter.api.Test;

import java.net.Socket;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/** Sign-in by LDAP against the private slapd that .ci/run starts (uid=alice / alicepass). */
class LdapAuthenticationServiceTest {

    private static final String HOST = "127.0.0.1";
    private static final int PORT = 55389;
    private static final String DN = "uid=alice,dc=mft,dc=test";

    private static boolean serverRuns() {
        try (Socket s = new Socket(HOST, PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    void aWrongPasswordIsNotLetIn() {
        assumeTrue(serverRuns(), "slapd on 127.0.0.1:55389 not running");
        Domain byBind = new Domain("bind", "ldap");
        new LdapAuthenticationService(byBind, HOST, PORT, false, DN, null, false);
        Domain bySearch = new Domain("search", "ldap");
        new LdapAuthenticationService2(bySearch, HOST, PORT, false, DN, null, "", "dc=mft,dc=test", "(uid=alice)", null, null);

        for (EventContext domain : new EventContext[] {byBind, bySearch}) {
            CommandException wrong = assertThrows(CommandException.class,
                    () -> new FileOperationEvent(domain, "alice", "not-alicepass", HOST, false).complete());
            assertInstanceOf(InvalidCredentialsResponse.class, wrong);
        }
    }
}
