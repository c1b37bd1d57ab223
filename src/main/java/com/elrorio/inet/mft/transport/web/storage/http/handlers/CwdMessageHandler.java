/*
 * Handles change-directory requests against a session's virtual file system. When dispatched,
 * handle(DispatchEvent) registers this object with the session as the handler for both CwdMsg and
 * CdupMsg. handle(CwdMsg) rejects a blank path and otherwise calls changeDirectory.
 * changeDirectory resolves the target, checks that its parent allows subdirectory browsing,
 * replaces the file system root with it and dispatches a SourceEvent carrying the old and new
 * directories. Failures become error keys on the message's ResponseResult, and a list view is
 * rendered after every request.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.CdupMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.CwdMsg;
import com.elrorio.inet.vfs.SourceEvent;
import com.elrorio.inet.vfs.PathNotFoundException;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.util.StringTools;

public class CwdMessageHandler extends AbstractMessageHandler implements CwdMsg.Handler {

    private static final String ERROR_EMPTY_DIR = decodeString(toCharArrayXor(""));
    private static final String ERROR_ACCESS_DENIED = decodeString(toCharArrayXor(""));
    private static final String ERROR_IO = decodeString(toCharArrayXor(""));
    private static final String[] strings = new String[] {
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor(""))
    };

    /**
     * Sets the option name before each bind, and binds both message types to this one handler.
     */
    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.setOption(strings[1], CwdMsg.class);
        session.bind(CwdMsg.class, this);
        session.setOption(strings[0], CdupMsg.class);  // bind cdup to cwd
        session.bind(CdupMsg.class, this);
    }

    public void handle(CwdMsg message) {
        Session session = message.getSession();
        String path = message.getPath();
        ResponseResult result = message.getResult();

        // A null or blank path, as judged by StringTools.isValidString, skips the change and
        // reports the empty-directory error key.
        if (StringTools.isValidString(path)) {
            changeDirectory(session, path, result);
            if (positiveFlag) {
                result.setErrorKey(ERROR_EMPTY_DIR);
            }
        } else {
            result.setErrorKey(ERROR_EMPTY_DIR);
        }

        // Runs on success and on error alike, so the client always gets a listing; setHandled is
        // called only after the response is rendered.
        createListView(strings[2], message).render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    /**
     * No exception escapes this method. SecurityException from the permission check maps to
     * ERROR_ACCESS_DENIED, and anything else maps to ERROR_IO, including a failure to resolve the
     * path.
     */
    private void changeDirectory(Session session, String path, ResponseResult result) {
        try {
            FileSystem vfs = getVFS(session);
            VirtualFile virtualFile = vfs.getFile(path);
            // The current root is read before setRoot so that the SourceEvent can report both the
            // previous and the new directory.
            VirtualFile oldCwd = vfs.getRoot();

            checkOperationPermission(vfs, virtualFile);

            // The permission check runs first, so a denied change leaves the current directory as
            // it was and dispatches no event.
            vfs.setRoot(virtualFile);
            new SourceEvent(session, getAccount(session), oldCwd, virtualFile, true).dispatch();
        } catch (SecurityException e) {
            result.setErrorKey(ERROR_ACCESS_DENIED);
        } catch (Throwable t) {
            result.setErrorKey(ERROR_IO);
        }
    }

    /**
     * Resolves the parent of the target's internal path and throws SecurityException if that
     * parent forbids subdirectory browsing. A null parent, or a parent that is the same path as
     * the target, skips the check. A PathNotFoundException from getFile propagates to the caller.
     */
    private void checkOperationPermission(FileSystem fs, VirtualFile virtualFile) throws PathNotFoundException {
        String parentPath = PathUtils.parentOf(virtualFile.getInternalPath());
        VirtualFile parent = fs.getFile(parentPath);

        if (parent != null && !parent.isSamePath(virtualFile) && !parent.getAccessPermissions().isSubdirectoriesBrowsingAllowed()) {
            throw new SecurityException();
        }
    }
    /**
     * Returns the characters of the argument. A one-character argument also has its single char
     * XORed with a fixed value before decodeString runs.
     */
    private static char[] toCharArrayXor(String xorstring) {
        char[] chars = xorstring.toCharArray();
        if (chars.length == 1) {
            chars[0]^=48;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five values chosen by index modulo 5; for example, index
     * 7 uses the value for position 2. It returns the interned result.
     */
    private static String decodeString(char[] xorchars) {
        int len=xorchars.length;
        for (int i = 0; i<len; i++) {
            xorchars[i]^=((i%5)==0? 60 : ((i%5)==1? 88: ((i%5)==2? 78: ((i%5)==3? 107: 48))));
        }
        return (new String(xorchars)).intern();
    }
}
