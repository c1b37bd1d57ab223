/*
 * Counts failed logins per client address. Login events carry a session over a real loopback
 * socket, and the blocker feeds its blocks to the access controller, whose check then refuses the
 * address. The allow rule for 127.* is needed because an address that matches no rule is refused,
 * so without it no loopback address would pass.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.LoginFailureEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.PermissionException;
import org.junit.jupiter.api.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** Failed logins from one address, counted by the domain's login blocker, get the address refused. */
class LoginBlockerTest {

    @Test
    void anAddressIsRefusedAfterTooManyFailedLogins() throws Exception {
        Domain domain = new Domain("d", "blocking");
        new IPAccessController(domain, new IPAccessRule[] {new IPAccessRule("127.*", "local", true)});
        // The limit is 3 failures within a 60000 ms window.
        new LoginBlocker(domain, 3, 60000L, 0L);

        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
             Socket client = new Socket()) {
            client.bind(new InetSocketAddress("127.0.0.2", 0));
            client.connect(server.getLocalSocketAddress());
            Session session = new ConnectionContext(domain, new SocketConnection(server.accept()), false);

            // a successful login starts the count again
            login(domain, session, false);
            login(domain, session, false);
            login(domain, session, true);
            login(domain, session, false);
            login(domain, session, false);
            // The sequence fail, fail, success, fail, fail leaves only two failures counted after
            // the reset, which is under the limit of 3, so the address still passes.
            assertDoesNotThrow(() -> new LoginFailureEvent(domain, "127.0.0.2", 21, true).check());

            login(domain, session, false);
            // The third failure in a row reaches the limit of 3 and blocks 127.0.0.2.
            assertThrows(PermissionException.class, () -> new LoginFailureEvent(domain, "127.0.0.2", 21, true).check());
            assertDoesNotThrow(() -> new LoginFailureEvent(domain, "127.0.0.1", 21, true).check());
        }
    }

    /**
     * With success true the event resets the count; the account is null because this blocker
     * counts by address.
     */
    private static void login(Domain domain, Session session, boolean success) {
        new UserLoginEvent(domain, session, null, success).fire();
    }
}
