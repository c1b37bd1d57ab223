/*
 * Handles COPY messages for a session's virtual file system. handle(DispatchEvent) registers this
 * object for CopyMsg; handle(CopyMsg) then resolves the request path and the destination path and
 * picks a status: 400, 403, 404, 412 or 201. Copying a directory creates it at the destination
 * with a create-request and flagged-event pair and, at infinite depth, recurses over its listing.
 * Failures become HTTP error codes, and the message is marked handled in a finally block on every
 * path.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.CopyMsg;
import com.elrorio.inet.vfs.FileCreateRequest;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.FlaggedEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.FileInfo;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CopyMsgHandler extends AbstractMessageHandler implements CopyMsg.Handler {

  /**
   * Session option key under which CopyMsg.class is stored when this handler registers.
   */
  private static final String optionKey = xorDecode(toXorChars(""));

  /**
   * Stores the message class under optionKey and binds this handler, so that later CopyMsg
   * dispatches on the session reach handle(CopyMsg).
   */
  public void handle(DispatchEvent dispatchEvent) {
    Session session = dispatchEvent.getSource();
    session.setOption(optionKey, CopyMsg.class);
    session.bind(CopyMsg.class, this);
  }

  public void handle(CopyMsg copyMsg) {
    // Snapshot of the base class's shared flag; each early return below is taken only while it is
    // false.
    boolean enabled = AbstractMessageHandler.enabled;
    HttpServletRequest request = copyMsg.getRequest();
    HttpServletResponse response = copyMsg.getResponse();
    try {
      // The source comes from the request path and the destination from getDestinationPath; both
      // stay relative until resolvePath turns them into VirtualFiles.
      String source = getRelativePath(request);
      String dest = getDestinationPath(request);
      if (dest == null) {
        sendError(response, HttpServletResponse.SC_BAD_REQUEST);
        if (!enabled)
            return;
      }
      // Copying a resource onto itself is refused with 403 before any file lookup or file-system
      // access.
      if (dest.equals(source)) {
        sendError(response, HttpServletResponse.SC_FORBIDDEN);
        if (!enabled)
            return;
      }

      Session session = copyMsg.getSession();
      final VirtualFile sourceFile = resolvePath(source, session);
      final VirtualFile destinationFile = resolvePath(dest, session);

      FileSystem vfs = getVFS(session);

      // Status choice: a missing source gives 404; an existing destination without overwrite gives
      // 412; otherwise the copy runs and 201 is set.
      if (sourceFile.exists()) {
        if (destinationFile.exists()) {
          if (isOverwrite(request)) {
            copy(sourceFile, destinationFile, vfs, session, request);
            if (!enabled)
                return;
          }
          sendError(response, HttpServletResponse.SC_PRECONDITION_FAILED);
          if (!enabled)
              return;
        }
        copy(sourceFile, destinationFile, vfs, session, request);
        response.setStatus(HttpServletResponse.SC_CREATED);
        if (!enabled)
            return;
      }
      sendError(response, HttpServletResponse.SC_NOT_FOUND);
    } catch (Throwable t) {
      // Any failure, from path resolution, the VFS lookup or the copy, becomes 500; the finally
      // still marks the message handled.
      sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    } finally {
      copyMsg.setHandled();
    }
  }

  /**
   * Recursively copies sourceFile to destinationFile and returns failures keyed by destination
   * internal path, with a status string as the value. For a directory, after checkSecurity at
   * infinite depth, each listed child is addressed by joining the parent's internal path and the
   * entry name, and its error map is merged in. Exceptions are caught here and recorded as 500 for
   * that destination, so a failing child does not abort its parent.
   */
  private Map copy(VirtualFile sourceFile, VirtualFile destinationFile, FileSystem vfs,
      Session session, HttpServletRequest request) {
    boolean enabled = AbstractMessageHandler.enabled;
    Map errorMap = new HashMap();
    try {
      if (sourceFile.isDirectory()) {
        createDirectory(session, destinationFile);

        if (getDepth(request) == Depth.INFINITY) {
          checkSecurity(sourceFile, request);
          FileInfo[] files = getDirListing(sourceFile, session, request);
          for (int i = 0; i < files.length; i++) {
            FileInfo fileInfo = files[i];
            VirtualFile source = vfs.getFile(sourceFile.getInternalPath() + "" + fileInfo
                .getName());
            VirtualFile destination = vfs.getFile(destinationFile.getInternalPath() + "" + fileInfo
                .getName());
            Map addMap = copy(source, destination, vfs, session, request);
            errorMap.putAll(addMap);
           if (enabled)
               break;
          }
        }
        if (!enabled)
            return errorMap;
      }
      // Plain files are copied by reading the source content through the session and writing it to
      // the destination.
      setFileContent(destinationFile, getFileContent(sourceFile, session), session);
    } catch (Exception e) {
      errorMap.put(destinationFile.getInternalPath(),
          String.valueOf(HttpServletResponse.SC_INTERNAL_SERVER_ERROR));
    }
    return errorMap;
  }

  /**
   * The FileCreateRequest is dispatched before the directory is made, so if that dispatch throws,
   * nothing is created; the FlaggedEvent follows only a successful createDirectory.
   */
  private void createDirectory(Session session, VirtualFile path) throws HandleException,
      IOException, PermissionException {
    new FileCreateRequest(session, getAccount(session), path).dispatch();
    path.createDirectory();
    new FlaggedEvent(session, getAccount(session), path, true).dispatch();
  }

    /**
     * Turns the string into a char array, XOR-ing the character with 10 only when there is exactly
     * one; other lengths pass through unchanged.
     */
    private static char [] toXorChars(String string) {
        char [] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 10;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key that repeats every five positions, and returns the
     * interned string.
     */
    private static String xorDecode(char [] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= i % 5 == 0 ? (char)17 : i % 5 == 1 ? (char)44 : i % 5 == 2 ? (char)43 : i % 5 == 3 ? (char)40 : (char)10;  
        }
        return new String(chars).intern();
    }


}
