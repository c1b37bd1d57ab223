/*
 * Answers OPTIONS messages by adding three headers to the servlet response, one of which lists the
 * methods allowed for the requested virtual file. handle(DispatchEvent) sets a session option
 * keyed by decodedStrings[0] and binds this handler to OptionsMsg for that session.
 * handle(OptionsMsg) then resolves the request path, writes the headers, and turns any failure
 * into a 500. The header names and values are built once, at class initialization, by two static
 * XOR helpers.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.OptionsMsg;
import com.elrorio.inet.vfs.VirtualFile;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OptionsMsgHandler extends AbstractMessageHandler implements OptionsMsg.Handler {

    private static final String DAV_HEADER = xorDecode(toXorChars(""));
    private static final String ALLOW_HEADER = xorDecode(toXorChars(""));
    private static final String MS_AUTHOR_VIA_HEADER = xorDecode(toXorChars(""));

    private static final String[] decodedStrings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    /**
     * Sets the OptionsMsg option on the session that raised the event and binds this instance to
     * OptionsMsg there.
     */
    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.setOption(decodedStrings[0], OptionsMsg.class);
        session.bind(OptionsMsg.class, this);
    }

    public void handle(OptionsMsg msg) {
        HttpServletRequest request = msg.getRequest();
        HttpServletResponse response = msg.getResponse();

        try {
            String strPath = getRelativePath(request);
            Session session = msg.getSession();
            // The file is resolved before any header is written so that getAllowedMethods can
            // tailor the Allow value to this resource.
            VirtualFile file = resolvePath(strPath, session);

            response.addHeader(DAV_HEADER, decodedStrings[1]);
            response.addHeader(ALLOW_HEADER, getAllowedMethods(file));
            // The value of this third header is the DAV_HEADER constant itself, not the value sent
            // under DAV_HEADER.
            response.addHeader(MS_AUTHOR_VIA_HEADER, DAV_HEADER);
        } catch (Throwable e) {
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            // Runs on success and on error, so the message is always marked handled.
            msg.setHandled();
        }
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toXorChars(String string) {
        char[] password = string.toCharArray();
        // Only a one-character input gets this extra XOR, using the same key as the fifth slot of
        // xorDecode; other inputs are returned as plain char arrays.
        if (password.length == 1) {
            password[0] ^= 0x3E;
        }

        return password;
    }

    // Applies the rotating XOR key and interns the decoded string.
    private static String xorDecode(char[] password) {
        final int PASSWORD_LENGTH = password.length;
        for (int i = 0; i < (PASSWORD_LENGTH); i++) {
            char c = password[i];
            // The key is chosen by position modulo 5, so index 7 takes case 2 and index 9 takes
            // the default.
            switch (i % 5) {
                case 0:
                    c ^= 0x4F;
                    break;
                case 1:
                    c ^= 0x0A;
                    break;
                case 2:
                    c ^= 0x0D;
                    break;
                case 3:
                    c ^= 0x1A;
                    break;
                default:
                    c ^= 0x3E;
                    break;
            }
            password[i] = c;
        }
        // Interning lets equal decoded constants share one String instance.
        return new String(password).intern();
    }
}
