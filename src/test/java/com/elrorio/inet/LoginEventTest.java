/*
 * Binds one LoginEventHandler on a CommonEventContext and fires sign-in results through three
 * event classes on a session over that context, each through its own method. The handler must see
 * all three, in firing order, as user=result.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.CommonEventContext;
import org.junit.jupiter.api.Test;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class LoginEventTest {

    @Test
    void signInResultsFiredUnderEveryNameReachTheLoginHandlers() {
        CommonEventContext domain = new CommonEventContext();
        Session session = new ConnectionContext(domain, new SocketConnection(new Socket()), false);
        List<String> seen = new ArrayList<>();
        // The handler is bound on the domain context, not on the session, so the test shows that
        // events fired with the session reach handlers bound on its domain.
        domain.bind(LoginEvent.class, (LoginEventHandler) e -> seen.add(e.getUser() + "=" + e.getResult()));

        // report, notifyResult and fire are the three classes' own firing methods; despite the
        // different names, each must reach the same handler.
        new LoginResultEvent(session, "ftp", true).report();
        new LoginAttemptEvent(session, "web", false).notifyResult();
        new HandlerSwitchEvent(session, "sftp", true).fire();

        assertEquals(List.of("ftp=true", "web=false", "sftp=true"), seen);
    }
}
