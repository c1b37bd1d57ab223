/*
 * Handles a multipart web upload by writing each submitted file into the session's virtual file
 * system and then rendering a result view. handle(DispatchEvent) binds this object to the session
 * for UploadMsg, so each later UploadMsg reaches handle(UploadMsg), which passes every file field
 * in turn to upload. For each file, upload checks the name, refuses the file while the progress
 * token reports copying, and checks permission and security. It then copies the stream with an
 * ASCII or binary strategy while an UploadListener and an UploadProgressToken count bytes.
 * Failures are not thrown: they become error keys on the response context's result, and the view
 * is chosen from the event's result.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.BinaryTransferStrategy;
import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.AsciiTransferStrategy;
import com.elrorio.inet.Session;
import com.elrorio.inet.protocol.Transfer;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.UploadMsg;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;
import com.elrorio.inet.vfs.OffsetEvent;
import com.elrorio.inet.vfs.OpenEvent;
import com.elrorio.inet.vfs.PositionEvent2;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.PermissionException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class UploadMessageHandler extends AbstractMessageHandler implements UploadMsg.Handler {

    /**
     * Name of the request parameter that selects the transfer mode; see isAsciiMode.
     */
    private static final String MODE_PARAM;

    /**
     * Compared ignoring case with the mode parameter; a match selects the ASCII transfer strategy.
     */
    private static final String ASCII_MODE_VALUE;

    /**
     * Error keys are set on the ResponseResult instead of being thrown, so the rendered view
     * decides what the user sees.
     */
    private static final String ERROR_EMPTY_FILENAME;

    private static final String ERROR_PERMISSION_DENIED;

    private static final String ERROR_IO;

    private static final String ERROR_UPLOAD_IN_PROGRESS;

    /**
     * Entries 0 and 1 name the error and success views, entry 2 is the session option key set at
     * dispatch, and entry 3 prefixes the warning logged when a canceled file cannot be deleted.
     */
    private static final String[] decodedStrings;

    static {
        // All constants are filled once, at class load, before any handler method can run.
        String[] ss = new String[4];
        ERROR_PERMISSION_DENIED = decodeString(toCharArrayXor(""));
        ERROR_IO = decodeString(toCharArrayXor(""));
        ASCII_MODE_VALUE = decodeString(toCharArrayXor(""));
        ERROR_UPLOAD_IN_PROGRESS = decodeString(toCharArrayXor(""));
        MODE_PARAM = decodeString(toCharArrayXor(""));
        ERROR_EMPTY_FILENAME = decodeString(toCharArrayXor(""));
        ss[0] = decodeString(toCharArrayXor(""));
        ss[1] = decodeString(toCharArrayXor(""));
        ss[2] = decodeString(toCharArrayXor(""));
        ss[3] = decodeString(toCharArrayXor(""));
        decodedStrings = ss;
    }

    /**
     * Sets an option holding the UploadMsg class and binds this instance to it, so UploadMsg
     * events on this session are routed to handle(UploadMsg).
     */
    public void handle(DispatchEvent e) {
        Session session = e.getSource();
        session.setOption(decodedStrings[2], UploadMsg.class);
        session.bind(UploadMsg.class, this);
    }

    public void handle(UploadMsg event) {
        boolean flag = AbstractMessageHandler.breakFlag;
        Session session = event.getSession();
        HttpServletRequest request = event.getRequest();
        RequestContext requestContext = event.getRequestContext();
        ResponseContext responseContext = event.getResponseContext();
        // A request that is not multipart skips the loop entirely, and the view shows whatever the
        // result already holds.
        if (request instanceof MultipartHttpServletRequest) {
            MultipartHttpServletRequest httpServletRequest = (MultipartHttpServletRequest)request;
            Iterator iterator = httpServletRequest.getFieldNames();
            while (iterator.hasNext()) {
                // Cancellation is checked before each field, so files already written stay and the
                // remaining fields are never read.
                if (isUploadCanceled(requestContext)) break;
                // If getFile yields null, isValid in upload turns it into the empty-filename error
                // rather than an exception.
                MultipartFile multipartFile = httpServletRequest.getFile((String)iterator.next());
                upload(session, multipartFile, requestContext, responseContext);
                if (flag) break;
            }
        }
        ResponseResult result = event.getResult();
        // The error view is chosen whenever the result carries an error, even if some earlier
        // files were stored.
        View view = new JstlView(result.isError() ? decodedStrings[0] : decodedStrings[1]);
        view.addObject(result);
        view.render(event.getRequest(), event.getResponse());
        // Marked handled only after the view has rendered.
        event.setHandled();
    }

    private void upload(Session session, MultipartFile multipartFile, RequestContext requestContext, ResponseContext responseContext) {
        // Each failure path sets one error key on this result and returns, so the caller's loop
        // simply moves on to the next field.
        ResponseResult result = responseContext.getResult();
        if (!this.isValid(multipartFile)) {
            result.setErrorKey(ERROR_EMPTY_FILENAME);
            return;
        }
        // This return comes before the try, so the finally block does not run and the other
        // upload's token is left untouched.
        if (this.isUploadInProgress(requestContext)) {
            result.setErrorKey(ERROR_UPLOAD_IN_PROGRESS);
            return;
        }
        VirtualFile virtualFile = null;
        InputStream inputStream = null;
        try {
            // The multipart file's name is used as the path inside the session's virtual file
            // system.
            virtualFile = this.getVFS(session).getFile(multipartFile.getName());
            // Both checks run before any stream is opened, so a refused upload never opens an
            // output stream.
            this.checkOperationPermission(session, virtualFile);
            this.checkSecurity(virtualFile, requestContext.getRequest());
            Transfer transfer = this.isAsciiMode(requestContext) ? new AsciiTransferStrategy() : new BinaryTransferStrategy();
            inputStream = multipartFile.getInputStream();
            // Offset 0 makes the write start at the beginning of the file.
            OutputStream outputStream = virtualFile.getOutputStream(0L);
            // The token wraps the input stream together with the declared size, which is how
            // isUploadInProgress and isUploadCanceled can see this copy.
            UploadProgressToken uploadProgressToken = UploadProgressToken.newInstance(requestContext, inputStream, multipartFile.getSize());
            UploadListener uploadListener = new UploadListener(session, requestContext, responseContext, this.getAccount(session), virtualFile, uploadProgressToken);
            // OpenEvent is dispatched before the copy and PositionEvent2 after it, with the
            // listener's byte total and a success flag that is true only when the listener
            // recorded no error.
            new OpenEvent(session, this.getAccount(session), virtualFile).dispatch();
            transfer.transfer(inputStream, outputStream, uploadListener);
            new PositionEvent2(session, this.getAccount(session), virtualFile, uploadListener.getTotalBytes(), uploadListener.getError() == null).dispatch();
            return;
        }
        catch (PermissionException permissionException) {
            result.setErrorKey(ERROR_PERMISSION_DENIED);
            return;
        }
        catch (Exception exception) {
            result.setErrorKey(ERROR_IO);
            return;
        }
        finally {
            // Runs for successes and for the caught failures alike; virtualFile is still null here
            // if getFile threw.
            this.setUploadComplete(requestContext, virtualFile);
            IOTools.close(inputStream);
        }
    }

    /**
     * Permission is checked by dispatching an OffsetEvent; a PermissionException from the dispatch
     * reaches the catch in upload.
     */
    private void checkOperationPermission(Session session, VirtualFile virtualFile) throws PermissionException {
        new OffsetEvent(session, this.getAccount(session), virtualFile).dispatch();
    }

    private boolean isValid(MultipartFile multipartFile) {
        // A null file or a name rejected by isValidString both count as an empty filename.
        return multipartFile != null && StringTools.isValidString(multipartFile.getName());
    }

    private boolean isAsciiMode(RequestContext requestContext) {
        // With the parameter absent, equalsIgnoreCase(null) is false, so the default is binary
        // transfer.
        return ASCII_MODE_VALUE.equalsIgnoreCase(requestContext.getParameter(MODE_PARAM));
    }

    private boolean isUploadInProgress(RequestContext requestContext) {
        // Without a token nothing can be in progress, so the upload proceeds.
        UploadProgressToken uploadProgressToken = UploadProgressToken.getToken(requestContext);
        return uploadProgressToken != null && uploadProgressToken.isCopying();
    }

    private boolean isUploadCanceled(RequestContext requestContext) {
        // Without a token an upload is never treated as canceled.
        UploadProgressToken uploadProgressToken = UploadProgressToken.getToken(requestContext);
        return uploadProgressToken != null && uploadProgressToken.isCanceled();
    }

    private void setUploadComplete(RequestContext requestContext, VirtualFile virtualFile) {
        // Requests that never created a token have nothing to finish.
        UploadProgressToken uploadProgressToken = UploadProgressToken.getToken(requestContext);
        if (uploadProgressToken == null) {
            return;
        }
        if (uploadProgressToken.isCanceled()) {
            // a canceled upload leaves no partial file behind
            try {
                virtualFile.delete(true);
                return;
            }
            catch (Exception exception) {
                Logger.getAnonymousLogger().warning(decodedStrings[3] + exception.getMessage());
                if (!AbstractMessageHandler.breakFlag) {
                    return;
                }
            }
        }
        // Reached when the upload was not canceled.
        uploadProgressToken.setComplete();
    }

    // XORs a single-character string with the first-stage key
    private static char[] toCharArrayXor(String string) {
        char[] chars = string.toCharArray();
        // A string of any other length, including an empty one, comes back unchanged as a new char
        // array.
        if (chars.length == 1) {
            chars[0] ^= 0x37;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key
    private static String decodeString(char[] chars) {
        // The array is changed in place, with the key cycling on the index: positions 0, 5, 10
        // share one key, positions 1, 6, 11 the next, and so on.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 119;
                    break;
                }
                case 1: {
                    key = 82;
                    break;
                }
                case 2: {
                    key = 61;
                    break;
                }
                case 3: {
                    key = 11;
                    break;
                }
                default: {
                    key = 55;
                }
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        // Interning makes equal results share one instance.
        return new String(chars).intern();
    }
}
