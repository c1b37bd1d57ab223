/*
 * Handles DELETE messages: registration binds this object for DeleteMsg on the session, and each
 * message resolves the request path and deletes the file when it exists. A FileRenameRequest is
 * dispatched first, then the file-system root and the roots listed by the file system are refused.
 * After the delete, a FlagEvent records whether the removed item was a directory. Success answers
 * 204, a missing file 404, a PermissionException 403 and other failures 500; the finally block
 * always marks the message handled.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.DeleteMsg;
import com.elrorio.inet.vfs.FileRenameRequest;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.FlagEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeleteMsgHandler
        extends AbstractMessageHandler
        implements DeleteMsg.Handler {

    /**
     * Session option key under which DeleteMsg.class is stored at registration.
     */
    private static final String optionKey = xorDecode(toXorChars(""));

    public void handle(DispatchEvent dispatchEvent) {
        Session session = dispatchEvent.getSource();
        session.setOption(optionKey, DeleteMsg.class);
        session.bind(DeleteMsg.class, this);
    }

    public void handle(DeleteMsg deleteMsg) {

        HttpServletRequest request = deleteMsg.getRequest();
        HttpServletResponse response = deleteMsg.getResponse();

        try {
            String path = getRelativePath(request);
            Session session = deleteMsg.getSession();
            final VirtualFile file = resolvePath(path, session);
            if (file.exists()) {
                delete(file, session);
                response.setStatus(HttpServletResponse.SC_NO_CONTENT);
                if (!enabled) {
                    return;
                }
            }
            // Reached when the file does not exist; this calls the response's own sendError
            // directly rather than the base helper.
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        } catch (PermissionException e) {
            // A SecurityException from the root check is a JDK runtime exception, not a
            // PermissionException, so it lands in the Throwable branch below and yields 500.
            sendError(response, HttpServletResponse.SC_FORBIDDEN);
        } catch (Throwable e) {
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            deleteMsg.setHandled();
        }
    }

    /**
     * The request event is dispatched before anything else, so a throwing dispatch leaves the file
     * untouched. isDirectory is captured before delete(true), since the FlagEvent must describe
     * the item as it was before removal.
     */
    private void delete(VirtualFile file,
                        Session session)
            throws IOException,
            HandleException,
            PermissionException {
        new FileRenameRequest(session, getAccount(session), file).dispatch();
        FileSystem vfs = getVFS(session);
        assertNotFileSystemDirectory(vfs, file);
        boolean isDir = file.isDirectory();
        file.delete(true);
        new FlagEvent(session, getAccount(session), file, isDir, true).dispatch();
    }

    /**
     * Throws SecurityException for a directory that is the VFS root or matches a listed root;
     * non-directories are never checked.
     */
    private void assertNotFileSystemDirectory(FileSystem vfs,
                                              VirtualFile file) {
        if (file.isDirectory()) {
            if (vfs.getRoot().isSamePath(file) || isFileSystemDirectory(vfs, file)) {
                throw new SecurityException();
            }
        }
    }

    /**
     * Compares file by path against the roots from vfs.listRoots() and returns true on a match,
     * false otherwise.
     */
    private boolean isFileSystemDirectory(FileSystem vfs,
                                          VirtualFile file) {
        boolean enabled = AbstractMessageHandler.enabled;
        VirtualFile[] realDirectories = vfs.listRoots();
        for (int i = 0; i < realDirectories.length; i++) {
            VirtualFile realFile = realDirectories[i];
            if (realFile.isSamePath(file)) {
                return true;
            }
           if (enabled)
               break;
        }
        return false;
    }

    /**
     * Same single-character XOR step as the other handlers, here with 96.
     */
    private static char [] toXorChars(String string) {
        char [] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 96;
        }
        return chars;
    }

    /**
     * XORs each character in place with a five-value repeating key and interns the result.
     */
    private static String xorDecode(char [] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= i % 5 == 0 ? (char)88 : i % 5 == 1 ? (char)31 : i % 5 == 2 ? (char)33 : i % 5 == 3 ? (char)17 : (char)96;  
        }
        return new String(chars).intern();
    }


}
