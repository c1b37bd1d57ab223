/*
 * Handles MKCOL messages, which create a directory. The parent path is derived from the request
 * path, and creation is tried only when the parent resolves to an existing directory. A missing
 * target is created and answered with 201, and an existing target gets 405 plus an allow header
 * listing its permitted methods. A null or non-directory parent gets 409. Creation dispatches a
 * FileCreateRequest before making the directory and a FlaggedEvent after it.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.MkcolMsg;
import com.elrorio.inet.vfs.FileCreateRequest;
import com.elrorio.inet.vfs.FlaggedEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MkcolMsgHandler
        extends AbstractMessageHandler
        implements MkcolMsg.Handler {

    /**
     * Name of the response header that carries getAllowedMethods output on a 405.
     */
    private static final String ALLOW_HEADER = xorDecode(toXorChars(""));
    /**
     * Session option key under which MkcolMsg.class is stored at registration.
     */
    private static final String optionKey = xorDecode(toXorChars(""));

    public void handle(DispatchEvent dispatchEvent) {
        Session session = dispatchEvent.getSource();
        session.setOption(optionKey, MkcolMsg.class);
        session.bind(MkcolMsg.class, this);
    }

    public void handle(MkcolMsg mkcolMsg) {
        boolean enabled = AbstractMessageHandler.enabled;
        HttpServletRequest request = mkcolMsg.getRequest();
        HttpServletResponse response = mkcolMsg.getResponse();
        try {
            String path = getRelativePath(request);
            String parentPath = getParentPath(path);
            Session session = mkcolMsg.getSession();
            final VirtualFile file = resolvePath(path, session);
            final VirtualFile parent = resolvePath(parentPath, session);
            // Both a null parent path and a parent that is not a directory end at the 409 below.
            if (parentPath != null && parent.isDirectory()) {
                if (!file.exists()) {
                    createDirectory(file, session);
                    response.setStatus(HttpServletResponse.SC_CREATED);
                    if (!enabled)
                        return;
                }
                // The target already exists, so the reply lists the methods allowed on it instead
                // of creating it.
                String methods = getAllowedMethods(file);
                response.addHeader(ALLOW_HEADER, methods);
                sendError(response, HttpServletResponse.SC_METHOD_NOT_ALLOWED);
                if (!enabled)
                    return;
            }
            sendError(response, HttpServletResponse.SC_CONFLICT);
        } catch (HandleException e) {
            // A HandleException from an event dispatch becomes 403; any other throwable, such as
            // an IOException from createDirectory, becomes 500.
            sendError(response, HttpServletResponse.SC_FORBIDDEN);
        } catch (Throwable t) {
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            mkcolMsg.setHandled();
        }
    }

    /**
     * The request is dispatched before createDirectory, so a throwing dispatch prevents creation;
     * the FlaggedEvent follows only a successful createDirectory.
     */
    private void createDirectory(VirtualFile file,
                                 Session session)
            throws IOException,
            HandleException,
            PermissionException {
        new FileCreateRequest(session, getAccount(session), file).dispatch();
        file.createDirectory();
        new FlaggedEvent(session, getAccount(session), file, true).dispatch();
    }

    /**
     * Single-character XOR step with 22; other lengths pass through unchanged.
     */
    private static char [] toXorChars(String string) {
        char [] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 22;
        }
        return chars;
    }

    /**
     * XORs each character in place with a five-value repeating key and interns the result.
     */
    private static String xorDecode(char [] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= i % 5 == 0 ? (char)95 : i % 5 == 1 ? (char)77 : i % 5 == 2 ? (char)10 : i % 5 == 3 ? (char)127 : (char)22;  
        }
        return new String(chars).intern();
    }


}
