/*
 * Serves HEAD and GET messages from a session's virtual file system, binding this object for both
 * message classes under entries of lookupKeys. HEAD checks that the path exists and, for plain
 * files outside collection-resource paths, sets date, length and MIME type headers. GET writes a
 * newline-separated name listing for a directory, or streams a file from a byte offset read from a
 * request header. An ActiveEvent goes before each file transfer and an IndexEvent after it,
 * carrying the bytes sent and whether the listener saw no error.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.BinaryTransferStrategy;
import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.DownloadListener;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.GetMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.HeadMsg;
import com.elrorio.inet.protocol.Transfer;
import com.elrorio.inet.vfs.ActiveEvent;
import com.elrorio.inet.vfs.IndexEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.FileInfo;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class GetMsgHandler extends AbstractMessageHandler implements HeadMsg.Handler, GetMsg.Handler {

  /**
   * Prefix stripped from the header read in getOffsetValue before the offset text is parsed.
   */
  private static final String RANGE_PREFIX = xorDecode(toXorChars(""));

  /**
   * Indexed constants, by their uses below: [0] starts the listing text, [1] and [2] name the
   * length and date response headers, [4] and [3] are the HEAD and GET option keys, and [5] names
   * the request header holding the offset.
   */
  private static final String[] lookupKeys = {
  //[0]
    xorDecode(toXorChars("")),
  //[1]
    xorDecode(toXorChars("")),
  //[2]
    xorDecode(toXorChars("")),
    //[3]
    xorDecode(toXorChars("")),
    //[4]
    xorDecode(toXorChars("")),
    //[5]
      xorDecode(toXorChars(""))
        };

    public void handle(DispatchEvent event) {
    Session session = event.getSource();
    session.setOption(lookupKeys[4], HeadMsg.class);
    session.bind(HeadMsg.class, this);
    session.setOption(lookupKeys[3], GetMsg.class);
        session.bind(GetMsg.class, this);
    }


  public void handle(HeadMsg headMsg) {
    HttpServletRequest request = headMsg.getRequest();
    HttpServletResponse response = headMsg.getResponse();
    try {
      String path = getRelativePath(request);
      final VirtualFile file = resolvePath(path, headMsg.getSession());
      if (file.exists()) {
        // Directories and collection-resource paths get only the 200 status, with no file headers.
        if (!file.isDirectory() && !isCollectionResourcesPath(path)) {
          setupFileHeaders(file, request, response);
        }
        response.setStatus(HttpServletResponse.SC_OK);
        if (!enabled) {
          return;
        }
      }
      // Not-found responses carry the request URI as their message.
      response.sendError(HttpServletResponse.SC_NOT_FOUND, request.getRequestURI());
    } catch (Exception e) {
      sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    } finally {
      headMsg.setHandled();
    }
  }

  public void handle(GetMsg getMsg) {
    boolean enabled = AbstractMessageHandler.enabled;
    HttpServletRequest request = getMsg.getRequest();
    HttpServletResponse response = getMsg.getResponse();
    String path = getRelativePath(request);
    Session session = getMsg.getSession();
    // The labelled block lets a served branch skip the not-found responses and go straight to
    // setHandled after the try.
    handled:
    try {
      final VirtualFile file = resolvePath(path, session);
      if (file.exists()) {
        if (file.isDirectory()) {
          FileInfo[] files = getDirListing(path, session, request);
          writeDirListing(files, response);
          response.setStatus(HttpServletResponse.SC_OK);
          if (!enabled)
              break handled;
        }
        if (!isCollectionResourcesPath(path)) {
          setupFileHeaders(file, request, response);
          // A malformed number in the offset header throws NumberFormatException, which the
          // Exception branch turns into 500.
          long offset = getOffsetValue(request);
          writeFileBody(file, response, session, offset);
          response.setStatus(HttpServletResponse.SC_OK);
          if (!enabled)
              break handled;
        }
        response.sendError(HttpServletResponse.SC_NOT_FOUND, request.getRequestURI());
        if (enabled)
            response.sendError(HttpServletResponse.SC_NOT_FOUND, request.getRequestURI());
      } else {
        response.sendError(HttpServletResponse.SC_NOT_FOUND, request.getRequestURI());
      }
    } catch (HandleException e) {
      // A HandleException becomes 403; any other Exception becomes 500.
      sendError(response, HttpServletResponse.SC_FORBIDDEN);
    } catch (Exception e) {
      sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
    getMsg.setHandled();
  }

  /**
   * Returns 0 when the header is absent, lacks RANGE_PREFIX, has nothing after the prefix, or has
   * no separator. Otherwise it parses the text before the separator as a long; a parse failure
   * propagates to the caller.
   */
  private long getOffsetValue(HttpServletRequest request) {
    String header = request.getHeader(lookupKeys[5]);
    if (StringTools.isValidString(header) && header.startsWith(RANGE_PREFIX)) {
      String tmp = header.substring(RANGE_PREFIX.length());
      if (StringTools.isValidString(tmp)) {
        int st = tmp.indexOf("");
        if (st == -1) {
          return 0;
        }
        String offset = tmp.substring(0, st);
        return Long.parseLong(offset);
      }
    }
    return 0;
  }

  /**
   * True when the path ends with either of two suffixes; GET and HEAD serve no file headers or
   * body for such paths.
   */
  private boolean isCollectionResourcesPath(String path) {
    return path.endsWith("") || path.endsWith("");
  }


  /**
   * The MIME type is looked up in the servlet context by the file's internal path, and
   * Content-Type is left unset when none is known. request.getSession() with no argument creates
   * an HTTP session if there is none.
   */
  private void setupFileHeaders(VirtualFile file,
                                HttpServletRequest request,
                                HttpServletResponse response)
      throws IOException {

    response.setDateHeader(lookupKeys[2], file.getModificationTime());
    response.setHeader(lookupKeys[1], String.valueOf(file.getLength()));
    HttpSession session = request.getSession();
    String type = session.getServletContext().getMimeType(file.getInternalPath());
    if (type != null) {
      response.setContentType(type);
    }
  }

  /**
   * Opens the content at the given offset and copies it to the response with a
   * BinaryTransferStrategy that reports to a DownloadListener. The IndexEvent is dispatched only
   * if the copy returns normally. Both streams are closed in finally even when the transfer or an
   * event dispatch throws.
   */
  private void writeFileBody(VirtualFile file,
                             HttpServletResponse response,
                             Session session,
                             long offset)
      throws IOException, HandleException, PermissionException {

    InputStream inputStream = null;
    OutputStream outputStream = null;

    try {
      inputStream = getFileContent(file, session, offset);

      outputStream = response.getOutputStream();
      Transfer transfer = new BinaryTransferStrategy();
      DownloadListener listener = new DownloadListener(session, getAccount(session), file);


      new ActiveEvent(session, getAccount(session), file).dispatch();
      transfer.copy(inputStream, outputStream, listener);
      new IndexEvent(session, getAccount(session), file, listener.getTotalBytes(),
          listener.getError() == null).dispatch();
      outputStream.flush();
    } finally {
      IOTools.close(inputStream);
      IOTools.close(outputStream);
    }
  }

  /**
   * Builds the text from lookupKeys[0] followed by each entry name and a newline. It is encoded
   * with the platform default charset by getBytes() and the response stream is closed afterwards.
   */
  private void writeDirListing(FileInfo[] files,
                               HttpServletResponse response) throws IOException {
    boolean enabled = AbstractMessageHandler.enabled;
    StringBuffer sb = new StringBuffer(lookupKeys[0]);
    for (int i = 0; i < files.length; i++) {
      FileInfo file = files[i];
      sb.append(file.getName()).append("\n");
      if (enabled)
          break;
    }

    OutputStream outputStream = null;
    try {
      outputStream = response.getOutputStream();
      outputStream.write(sb.toString().getBytes());
      outputStream.flush();
    } finally {
      IOTools.close(outputStream);
    }
  }

    /**
     * Single-character XOR step with 105; other lengths are returned unchanged.
     */
    private static char [] toXorChars(String string) {
        char [] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 105;
        }
        return chars;
    }

    /**
     * XORs each character in place with a five-value repeating key and interns the result.
     */
    private static String xorDecode(char [] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= i % 5 == 0 ? (char)63 : i % 5 == 1 ? (char)63 : i % 5 == 2 ? (char)33 : i % 5 == 3 ? (char)123 : (char)105;  
        }
        return new String(chars).intern();
    }


}
