/*
 * Takes a user name only over an SSL control connection: it stores the name and asks for a
 * password, and on a plain connection it refuses the login. In every other way it behaves like
 * AuthTlsHandler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.Session;
import com.elrorio.inet.UserEvent;
import com.elrorio.inet.util.connection.SSLSocketConnection;

public class SslUserHandler extends AuthTlsHandler {

    /**
     * This is the session option key under which the user name waits for the password step.
     */
    private static final String userOption = decode(prepare(""));

    public SslUserHandler(SslConfig config) {
        super(config);
    }

    /**
     * Logs out any current account before checking, so a previous login is dropped whether or not
     * this name is accepted. Only an SSLSocketConnection stores the name and gets a 331; any other
     * connection gets a 530.
     */
    @Override
    public void onUser(UserEvent event) {
        Session session = event.getSession();
        logoutAccount(session);
        if (session.getConnection() instanceof SSLSocketConnection) {
            session.setOption(userOption, event.getValue());
            sendMessage(session, 331);
        } else {
            sendMessage(session, 530);
        }
        event.setHandled();
    }

    /**
     * Only a one-character string is changed here, by an extra XOR with 72.
     */
    private static final char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 72;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string literal with a repeating five-value key
    private static final String decode(char[] chars) {
        // The key depends on i % 5; for example, index 3 gives key 24. The array is changed in
        // place and the result is interned.
        for (int i = 0, length = chars.length; length > i; i++) {
            char key = 0;
            switch (i % 5) {
            case 0:
                key = 93;
                break;
            case 1:
                key = 123;
                break;
            case 2:
                key = 126;
                break;
            case 3:
                key = 24;
                break;
            default:
                key = 72;
                break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

}
