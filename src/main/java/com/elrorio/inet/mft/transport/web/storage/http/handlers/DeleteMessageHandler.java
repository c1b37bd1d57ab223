/*
 * Deletes the virtual files or directories named in a DeleteMsg. Once registered for DeleteMsg,
 * handle(DeleteMsg) passes the path array to delete, which resolves each path in turn against one
 * FileSystem. For each path it dispatches a FileRenameRequest as a permission check and refuses
 * the current root or any root directory. It then records whether the target is a directory,
 * deletes it, dispatches a FlagEvent and sets a per-path success key. The first exception ends the
 * loop, and deletions already made are kept. A list view is rendered after every request.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.DeleteMsg;
import com.elrorio.inet.vfs.FlagEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.FileRenameRequest;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.util.event.PermissionException;

public class DeleteMessageHandler extends AbstractMessageHandler implements DeleteMsg.Handler {
    private static final String[] strings = new String[] {
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor(""))
    };

    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.setOption(strings[5], DeleteMsg.class);
        session.bind(DeleteMsg.class, this);
    }

    public void handle(DeleteMsg message) {
        Session session = message.getSession();
        String[] pathes = message.getPathes();
        ResponseResult result = message.getResult();

        // Only a null array is rejected. An empty array runs the loop zero times and sets no
        // result key.
        if (pathes != null) {
            delete(session, pathes, result);
            if (positiveFlag) {
                result.setErrorKey(strings[6]);
            }
        } else {
            result.setErrorKey(strings[6]);
        }

        createListView(strings[7], message).render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    private void delete(Session session, String[] pathes, ResponseResult result) {
        // Exceptions from any path leave the loop through the catch blocks below, so later paths
        // are never attempted.
        boolean stop = positiveFlag;
        try {
            FileSystem vfs = getVFS(session);
            for (int i = 0; i < pathes.length; i++) {
                delete(session, pathes[i], vfs, result);
                if (stop) {
                    break;
                }
            }

            // This key is set only when more than one path was given and every delete returned
            // normally; it comes after the per-path keys.
            if (pathes.length > 1) {
                result.setSuccessKey(strings[0]);
            }

        } catch (PermissionException e) {
            result.setErrorKey(strings[2]);
        } catch (Exception e) {
            result.setErrorKey(strings[1]);
        }
    }

    private void delete(Session session, String sourcePath, FileSystem vfs, ResponseResult result) throws Exception {
        VirtualFile virtualFile = vfs.getFile(sourcePath);

        checkOperationPermission(session, virtualFile, vfs);

        // NOTE: you must call 'isDirectory' before deleting a virtual file

        boolean directory = virtualFile.isDirectory();

        virtualFile.delete(true);

        // The directory flag was captured before deletion. It tells both the FlagEvent and the
        // success key whether a directory or a file was removed.
        new FlagEvent(session, getAccount(session), virtualFile, directory, true).dispatch();
        result.setSuccessKey(directory ? strings[4] : strings[3], sourcePath);
    }

    /**
     * Dispatching the FileRenameRequest lets its listeners veto the delete by throwing
     * PermissionException. Directories are also refused when they are the current root or one of
     * the file system's roots, while plain files are never refused by the second test.
     */
    private void checkOperationPermission(Session session, VirtualFile virtualFile, FileSystem vfs) throws PermissionException {
        new FileRenameRequest(session, getAccount(session), virtualFile).dispatch();
        if (virtualFile.isDirectory() && (vfs.getRoot().isSamePath(virtualFile) || isFileSystemDirectory(vfs, virtualFile))) {
            throw new PermissionException("");
        }
    }

    /**
     * Scans listRoots linearly, compares with isSamePath and returns true on the first match.
     */
    private boolean isFileSystemDirectory(FileSystem vfs, VirtualFile virtualFile) {
        boolean stop = positiveFlag;
        VirtualFile[] roots = vfs.listRoots();
        for (int i = 0; i < roots.length; i++) {
            if (roots[i].isSamePath(virtualFile)) {
                return true;
            }
            if (stop) {
                break;
            }
        }

        return false;
    }
    /**
     * Returns the characters of the argument. A one-character argument also has its single char
     * XORed with a fixed value.
     */
    private static char[] toCharArrayXor(String xorstring) {
        char[] chars = xorstring.toCharArray();
        if (chars.length == 1) {
            chars[0]^=60;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five values picked by index modulo 5, then interns the
     * result.
     */
    private static String decodeString(char[] xorchars) {
        int len=xorchars.length;
        for (int i = 0; i<len; i++) {
            xorchars[i]^=((i%5)==0? 118 : ((i%5)==1? 121: ((i%5)==2? 4: ((i%5)==3? 81: 60))));
        }
        return (new String(xorchars)).intern();
    }
}
