package com.elrorio.inet;

import com.elrorio.inet.PacketCodec2Test.ByteConnection;
import com.elrorio.inet.PacketCodec2Test.ByteSession;
import com.elrorio.inet.ftp.FtpCommandHandler;
import com.elrorio.inet.ftp.ServerSettings;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.EventContext;
import org.junit.jupiter.api.Test;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The FTP server's replies on the wire (RFC 959), sent by FtpCommandHandler through its session's
 * codec registry. The session's option names are hidden (all empty), so handle(DispatchEvent) stores
 * the locale over the registry; the test makes its other calls (registry, handlers) and leaves that out.
 */
class FtpReplyTest {

    static class Handler extends FtpCommandHandler {
        Handler() {
            super(new ServerSettings() {
                public String getServerName() { return "files here"; }
                public Locale[] getLocales() { return new Locale[] {Locale.ENGLISH}; }
                public long getTimeoutMillis() { return 0; }
                public boolean isLoggingEnabled() { return false; }
                public boolean isAnonymousAllowed() { return false; }
            });
        }

        void open(Session session) {
            initCommands(session);
            registerCommands(session);
            bindHandlers(session);
            sendWelcome(session);
        }
    }

    @Test
    void repliesAreCodeAndTextLines() throws Exception {
        ByteConnection connection = new ByteConnection();
        Session session = new ByteSession(connection);
        Handler handler = new Handler();
        handler.open(session);
        handler.sendMessage(session, 211, "Extensions:\r\n LANG EN*\r\nEnd");

        assertEquals("220 files here\r\n211-Extensions:\r\n LANG EN*\r\n211 End\r\n",
                connection.out.toString("UTF-8"));
    }

    // A secured account signs in over a plain control connection: PASS is refused (530), and the
    // session keeps nothing of the login, so a later command that needs a login is refused too (were
    // the login kept, its file system, stored last under the one hidden option name, would be read as
    // the account). The replies' texts are hidden (their bundle name is empty): the handler notes the
    // codes it sends.
    @Test
    void aSecuredAccountRefusedOnAPlainConnectionStaysLoggedOut() throws Exception {
        final List<Integer> codes = new ArrayList<>();
        FtpCommandHandler handler = new Handler() {
            protected void sendMessage(EventContext context, int code) { codes.add(code); }
        };
        Session session = new ByteSession(new SocketConnection(new Socket()) {
            public OutputStream getOutputStream() { return OutputStream.nullOutputStream(); }
            public String getRemoteAddress() { return "127.0.0.1"; }
        });
        final Account account = new Account("Ann", "ann", new byte[] {1}, new VirtualFileDescriptor[0], null);
        account.setSecured(true);
        final FileSystem files = (FileSystem) Proxy.newProxyInstance(FileSystem.class.getClassLoader(),
                new Class[] {FileSystem.class}, (proxy, method, args) -> null);
        session.bind(FileOperationEvent.class, (AuthenticationHandler) event -> event.setResult(account, null, files));

        handler.onUser(new UserEvent(session, "ann"));
        handler.onPass(new StringParameterEvent(session, "secret"));
        handler.onNoAction(new NoActionEvent(session));

        assertEquals(List.of(331, 530, 530), codes);
    }
}
