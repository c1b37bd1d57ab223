/*
 * Creates a directory in the session's virtual file system for a MakeDirMsg. Once registered,
 * handle(MakeDirMsg) rejects an empty name and otherwise calls makeDirectory. makeDirectory
 * resolves the path and dispatches a FileCreateRequest as a permission check. It then creates the
 * directory, sets a success key with the new directory's internal path and dispatches a
 * FlaggedEvent. Failures become error keys, and a list view is rendered after every request.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.MakeDirMsg;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.FlaggedEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.FileCreateRequest;
import com.elrorio.util.event.PermissionException;

public class MakeDirMessageHandler extends AbstractMessageHandler implements MakeDirMsg.Handler {
    private static final String ERROR_IO = decodeString(toCharArrayXor(""));
    private static final String ERROR_EMPTY_DIR_NAME = decodeString(toCharArrayXor(""));
    private static final String SUCCESS_MSG = decodeString(toCharArrayXor(""));
    private static final String ERROR_ACCESS_DENIED = decodeString(toCharArrayXor(""));

    private static final String[] strings = new String[] {
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
    };

    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.setOption(strings[0], MakeDirMsg.class);
        session.bind(MakeDirMsg.class, this);
    }

    public void handle(MakeDirMsg message) {
        Session session = message.getSession();
        String path = message.getPath();
        ResponseResult result = message.getResult();

        // Only null or zero length is rejected here. A name made only of spaces is passed on to
        // getFile.
        if (path == null || path.length() == 0) {
            result.setErrorKey(ERROR_EMPTY_DIR_NAME);
            if (positiveFlag) {
                makeDirectory(session, path, result);
            }
        } else {
            makeDirectory(session, path, result);
        }
        createListView(strings[1], message).render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    private void makeDirectory(Session session, String dirName, ResponseResult result) {
        // No exception escapes this method. PermissionException maps to ERROR_ACCESS_DENIED, and
        // any other Throwable, including failures to resolve or create, maps to ERROR_IO.
        try {
            FileSystem vfs = getVFS(session);
            VirtualFile virtualFile = vfs.getFile(dirName);

            checkOperationPermission(session, virtualFile);

            virtualFile.createDirectory();
            // The success key is set only after createDirectory returns. Its single argument is
            // the internal path of the new directory, not the name as the client sent it.
            result.setKey(SUCCESS_MSG, new String[] { virtualFile.getInternalPath() }, true);
            new FlaggedEvent( session, getAccount(session), virtualFile, true).dispatch();
        } catch (PermissionException e) {
            result.setErrorKey(ERROR_ACCESS_DENIED);
        } catch (Throwable t) {
            result.setErrorKey(ERROR_IO);
        }
    }

    /**
     * Protected, so subclasses may replace the check. Listeners of the FileCreateRequest veto the
     * creation by throwing PermissionException.
     */
    protected void checkOperationPermission(Session session, VirtualFile virtualFile) throws PermissionException {
        new FileCreateRequest(session, getAccount(session), virtualFile).dispatch();
    }
    /**
     * Returns the characters of the argument, XORing the single char of a one-character argument
     * with a fixed value.
     */
    private static char[] toCharArrayXor(String xorstring) {
        char[] chars = xorstring.toCharArray();
        if (chars.length == 1) {
            chars[0]^=122;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five values picked by index modulo 5 and returns the
     * interned result.
     */
    private static String decodeString(char[] xorchars) {
        int len=xorchars.length;
        for (int i = 0; i<len; i++) {
            xorchars[i]^=((i%5)==0? 81 : ((i%5)==1? 96: ((i%5)==2? 121: ((i%5)==3? 43: 122))));
        }
        return (new String(xorchars)).intern();
    }
}
