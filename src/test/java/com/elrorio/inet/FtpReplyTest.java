package com.elrorio.inet;

import com.elrorio.inet.PacketCodec2Test.ByteConnection;
import com.elrorio.inet.PacketCodec2Test.ByteSession;
import com.elrorio.inet.ftp.FtpCommandHandler;
import com.elrorio.inet.ftp.ServerSettings;
import org.junit.jupiter.api.Test;

import java.util.Locale;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The FTP server's replies on the wire (RFC 959), sent by FtpCommandHandler through its session's
 * codec registry. The session's option names are hidden (all empty), so handle(DispatchEvent) stores
 * the locale over the registry; the test makes its other calls (registry, handlers) and leaves that out.
 */
class FtpReplyTest {

    /**
     * A handler with fixed settings. Its server name "files here" is the text the welcome reply
     * must carry.
     */
    static final class Handler extends FtpCommandHandler {
        Handler() {
            super(new ServerSettings() {
                public String getServerName() { return "files here"; }
                public Locale[] getLocales() { return new Locale[] {Locale.ENGLISH}; }
                public long getTimeoutMillis() { return 0; }
                public boolean isLoggingEnabled() { return false; }
                public boolean isAnonymousAllowed() { return false; }
            });
        }

        /**
         * The same calls as in the handler's setup, in this order. The welcome goes out last, so
         * it is the only reply on the wire before the test's own.
         */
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
        // A text with line breaks becomes a multi-line reply. The first line gets "211-", the last
        // gets "211 ", and a middle line starting with a space goes out as it is. Every line ends
        // in CRLF.
        handler.sendMessage(session, 211, "Extensions:\r\n LANG EN*\r\nEnd");

        assertEquals("220 files here\r\n211-Extensions:\r\n LANG EN*\r\n211 End\r\n",
                connection.out.toString("UTF-8"));
    }
}
