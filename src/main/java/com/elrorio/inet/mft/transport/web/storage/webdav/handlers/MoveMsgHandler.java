/*
 * Handles MOVE messages by renaming the source resource to the destination in the session's
 * virtual file system. A missing destination gives 400, and a destination equal to the source
 * gives 403. A TargetEvent carrying both files is dispatched before the rename, so a throwing
 * dispatch stops the move. Success answers 204, and the message is marked handled in the finally
 * block.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.MoveMsg;
import com.elrorio.inet.vfs.TargetEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MoveMsgHandler
        extends AbstractMessageHandler
        implements MoveMsg.Handler {

    /**
     * Session option key under which MoveMsg.class is stored at registration.
     */
    private static final String optionKey = xorDecode(toXorChars(""));

    public void handle(DispatchEvent dispatchEvent) {
        Session session = dispatchEvent.getSource();
        session.setOption(optionKey, MoveMsg.class);
        session.bind(MoveMsg.class, this);
    }

    public void handle(MoveMsg moveMsg) {
        boolean enabled = AbstractMessageHandler.enabled;
        HttpServletRequest request = moveMsg.getRequest();
        HttpServletResponse response = moveMsg.getResponse();
        try {
            String source = getRelativePath(request);
            String dest = getDestinationPath(request);
            if (dest == null) {
                sendError(response, HttpServletResponse.SC_BAD_REQUEST);
                if (!enabled)
                    return;
            }
            if (dest.equals(source)) {
                sendError(response, HttpServletResponse.SC_FORBIDDEN);
                if (!enabled)
                    return;
            }
            Session session = moveMsg.getSession();
            final VirtualFile sourceFile = resolvePath(source, session);
            final VirtualFile destinationFile = resolvePath(dest, session);
            // The inner try answers failures of the event and the rename itself: a
            // PermissionException with 403 and an IOException with 500. The outer catch handles
            // the rest, such as failures during path resolution.
            try {
                new TargetEvent(session, getAccount(session), sourceFile, destinationFile).dispatch();
                sourceFile.rename(destinationFile);
                response.setStatus(HttpServletResponse.SC_NO_CONTENT);
            } catch (PermissionException e) {
                sendError(response, HttpServletResponse.SC_FORBIDDEN);
            } catch (IOException e) {
                sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        } catch (Throwable t) {
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            moveMsg.setHandled();
        }
    }

    /**
     * Single-character XOR step with 100; other lengths pass through unchanged.
     */
    private static char [] toXorChars(String string) {
        char [] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 100;
        }
        return chars;
    }

    /**
     * XORs each character in place with a five-value repeating key and interns the result.
     */
    private static String xorDecode(char [] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= i % 5 == 0 ? (char)37 : i % 5 == 1 ? (char)90 : i % 5 == 2 ? (char)73 : i % 5 == 3 ? (char)99 : (char)100;  
        }
        return new String(chars).intern();
    }


}
