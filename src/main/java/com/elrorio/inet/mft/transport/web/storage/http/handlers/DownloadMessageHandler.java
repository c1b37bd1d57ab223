/*
 * Streams a virtual file to the HTTP response as an octet-stream attachment. handle(DownloadMsg)
 * reports an empty path or runs download. download resolves the file, dispatches a PositionEvent
 * as a permission check and calls checkSecurity. It then opens the file from offset 0, resets the
 * response and writes the headers. It dispatches an ActiveEvent before copying, and after copying
 * an IndexEvent with the byte count and error state collected by DownloadListener. Failures become
 * error keys. If any are set while the response is still uncommitted, handle discards the partial
 * output and renders a list view instead.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.BinaryTransferStrategy;
import com.elrorio.inet.header.CookieException;
import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.DownloadListener;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.DownloadMsg;
import com.elrorio.inet.protocol.Transfer;
import com.elrorio.inet.vfs.PositionEvent;
import com.elrorio.inet.vfs.IndexEvent;
import com.elrorio.inet.vfs.ActiveEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.PermissionException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DownloadMessageHandler extends AbstractMessageHandler implements DownloadMsg.Handler {
    
    private static final String CT_APPLICATION_OCTET_STREAM = decodeString(toCharArrayXor(""));
    private static final String HEADER_CONTENT_DISPOSITION = decodeString(toCharArrayXor(""));
    private static final String HEADER_USER_AGENT = decodeString(toCharArrayXor(""));
    private static final String ERROR_EMPTY_FILENAME = decodeString(toCharArrayXor(""));
    private static final String ERROR_ACCESS_DENIED = decodeString(toCharArrayXor(""));
    private static final String ERROR_QUOTA_EXCEEDED = decodeString(toCharArrayXor(""));
    private static final String ERROR_IO = decodeString(toCharArrayXor(""));
    private static final String COMMAND_NAME = decodeString(toCharArrayXor(""));
    private static final String[] strings = new String[] {
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
    };
    private static final String BROWSER_IE = decodeString(toCharArrayXor(""));

    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.setOption(COMMAND_NAME, DownloadMsg.class);
        session.bind(DownloadMsg.class, this);
    }

    public void handle(DownloadMsg message) {
        String path = message.getPath();
        ResponseResult result = message.getResult();

        // A null or blank path sets ERROR_EMPTY_FILENAME and normally skips the download.
        if (!StringTools.isValidString(path)) {
            result.setErrorKey(ERROR_EMPTY_FILENAME);
            if (positiveFlag) {
                download(message);
            }
        } else {
            download(message);
        }

        // A list view can replace the download only while nothing has been committed. Once file
        // bytes have reached the client, a later error only sets the key.
        if (result.isError() && !message.getResponse().isCommitted()) {
            message.getResponse().reset();
            createListView(strings[0], message).render(message.getRequest(), message.getResponse());
        }

        message.setHandled();
    }

    private void download(DownloadMsg message) {
        Session session = message.getSession();
        String path = message.getPath();
        HttpServletResponse response = message.getResponse();
        ResponseResult result = message.getResult();

        try {
            VirtualFile virtualFile = getVFS(session).getFile(path);

            checkOperationPermission(session, virtualFile);

            checkSecurity(virtualFile, message.getRequest());

            InputStream in = virtualFile.getInputStream(0L);
            OutputStream out = response.getOutputStream();

            Transfer strategy = new BinaryTransferStrategy();
            DownloadListener listener = new DownloadListener(session, getAccount(session), virtualFile);

            // Clears any buffered output and earlier headers before the file's own headers are
            // written. The stream and the output stream are already obtained at this point.
            response.reset();
            setHeaders(message.getRequest(), response, virtualFile);

            // The ActiveEvent is dispatched before any bytes are copied.
            new ActiveEvent(session, getAccount(session), virtualFile).dispatch();

            strategy.copy(in, out, listener);
            out.flush();

            // The IndexEvent is dispatched only if copy and flush return normally; its success
            // flag is true when the listener recorded no error.
            new IndexEvent(session, getAccount(session), virtualFile, listener.getTotalBytes(), listener.getError() == null)
                .dispatch();
        } catch (PermissionException e) {
            result.setErrorKey(ERROR_QUOTA_EXCEEDED);
        } catch (SecurityException e) {
            result.setErrorKey(ERROR_ACCESS_DENIED);
        } catch (Exception e) {
            result.setErrorKey(ERROR_IO);
        }
    }

    /**
     * Listeners of the PositionEvent can veto the download by throwing PermissionException.
     */
    private void checkOperationPermission(Session session, VirtualFile virtualFile) throws PermissionException {
        new PositionEvent(session, getAccount(session), virtualFile).dispatch();
    }

    /**
     * Sends status 200, the octet-stream content type, the Content-Disposition value built from
     * the file's path and the file length cast to int.
     */
    private void setHeaders(HttpServletRequest request, HttpServletResponse response, VirtualFile virtualFile) throws Exception {
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType(CT_APPLICATION_OCTET_STREAM);
        response.setHeader(HEADER_CONTENT_DISPOSITION, getContentDispositionValue(request, virtualFile.getPath()));
        response.setContentLength((int) virtualFile.getLength());
    }

    /**
     * URL-encodes the full virtual path with the charset named by strings[4] and applies a regex
     * replacement of strings[3] with strings[5]. It then prefixes one of two strings depending on
     * whether the user agent matched.
     */
    private String getContentDispositionValue(HttpServletRequest request, String name)
        throws UnsupportedEncodingException, CookieException {

        String fileName = URLEncoder.encode(name, strings[4]).replaceAll(strings[3], strings[5]);
        return isMSIE(request) ? strings[1] + fileName : strings[2] + fileName;
    }

    /**
     * A missing User-Agent header counts as no match; otherwise a plain substring search decides.
     */
    private boolean isMSIE(HttpServletRequest request) {
        String userAgent = request.getHeader(HEADER_USER_AGENT);
        return userAgent != null && userAgent.indexOf(BROWSER_IE) != -1;
    }
    
    /**
     * Returns the characters of the argument, XORing the single char of a one-character argument
     * with a fixed value.
     */
    private static char[] toCharArrayXor(String xorstring) {
        char[] chars = xorstring.toCharArray();
        if (chars.length == 1) {
            chars[0]^=115;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five values selected by index modulo 5 and returns the
     * interned string.
     */
    private static String decodeString(char[] xorchars) {
        int len=xorchars.length;
        for (int i = 0; i<len; i++) {
            xorchars[i]^=((i%5)==0? 35 : ((i%5)==1? 101: ((i%5)==2? 50: ((i%5)==3? 27: 115))));
        }
        return (new String(xorchars)).intern();
    }
}
