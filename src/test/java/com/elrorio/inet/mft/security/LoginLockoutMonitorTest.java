/*
 * Counts failed logins per account and disables the account once the count reaches the limit. The
 * test binds lookup and update handlers over a map, so the monitor can load the account and save
 * it disabled. Both handlers copy accounts, so the assertions read what was saved rather than an
 * object shared with the events. Login events carry a session over a real loopback socket.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountLookupEvent;
import com.elrorio.inet.mft.datastore.AccountLookupHandler;
import com.elrorio.inet.mft.datastore.AccountUpdateEvent;
import com.elrorio.inet.mft.datastore.AccountUpdateHandler;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import org.junit.jupiter.api.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Failed logins of one account, counted by the domain's lockout monitor, get the account disabled. */
class LoginLockoutMonitorTest {

    @Test
    void anAccountIsDisabledAfterTooManyFailedLogins() throws Exception {
        Domain domain = new Domain("d", "lockout");
        // the domain's accounts (its stores stop at hidden strings: the test stands in for them)
        Map<String, Account> stored = new HashMap<String, Account>();
        Account ann = new Account("Ann", "ann", new byte[] {1}, new VirtualFileDescriptor[0], null);
        // A copy is stored, so the object passed in the login events is never the one the
        // assertions read.
        stored.put("ann", new Account(ann));
        domain.bind(AccountLookupEvent.class, new AccountLookupHandler() {
            public void lookupAccount(AccountLookupEvent e) {
                // An unknown login leaves the event without an account.
                if (stored.containsKey(e.getLogin())) e.setAccount(new Account(stored.get(e.getLogin())));
            }
        });
        domain.bind(AccountUpdateEvent.class, new AccountUpdateHandler() {
            public void updateAccount(AccountUpdateEvent e) {
                // Each saved account is copied again, so later changes to the event's account
                // cannot reach the stored entry.
                stored.put(e.getAccount().getLogin(), new Account(e.getAccount()));
                e.setHandled();
            }
        });
        // The limit is 3 failures within a 60000 ms window.
        new LoginLockoutMonitor(domain, 3, 60000L, 0L);

        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
             Socket client = new Socket("127.0.0.1", server.getLocalPort())) {
            Session session = new ConnectionContext(domain, new SocketConnection(server.accept()), false);

            // a successful login starts the count again
            login(domain, session, ann, false);
            login(domain, session, ann, false);
            login(domain, session, ann, true);
            login(domain, session, ann, false);
            login(domain, session, ann, false);
            // After fail, fail, success, fail, fail only two failures follow the reset, so the
            // stored account is still enabled.
            assertTrue(stored.get("ann").isEnabled());

            login(domain, session, ann, false);
            // The third failure in a row reaches the limit, and the disabled account comes back
            // through the update handler into the map.
            assertFalse(stored.get("ann").isEnabled());
        }
    }

    /**
     * The account passed in is ann's own object, not the stored copy; with success true the event
     * resets the count.
     */
    private static void login(Domain domain, Session session, Account account, boolean success) {
        new UserLoginEvent(domain, session, account, success).fire();
    }
}
