/*
 * Reports upload status to the page as a JavaScript call, chosen from the UploadProgressToken
 * found through the request's RequestContext. prepareWriter routes to exactly one of three
 * writers: onProgress while bytes are still arriving, onComplete once the upload is copying or
 * complete, and onError otherwise. Each writer emits a single function call, and all function
 * names and message keys come from the strings table built when the class loads.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.JavaScriptWriter;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;

import java.math.BigDecimal;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class UploadPreparingView
    extends JavaScriptView {

    //*************************************************************************
    // Constants
    //*************************************************************************

    private static final String[] strings = new String[] {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    //*************************************************************************
    // Methods
    //*************************************************************************

    @Override
    protected void prepareWriter(Map model,
                                 HttpServletRequest request,
                                 JavaScriptWriter writer) {

        RequestContext context = createRequestContext(request);
        // A null token means no upload progress was recorded for this request, and that case falls
        // through to the default error below.
        UploadProgressToken progress = UploadProgressToken.getToken(context);

        if (progress != null) {
            // The uploading check comes first, so a token that reports uploading is shown as in
            // progress whatever its other flags say.
            if (progress.isUploading()) {
                onProgress(writer, context, progress);

                // exit => progress reported
                return;
            }

            // Copying counts as done for the page, so the browser stops polling before the
            // server-side transfer has finished.
            if (progress.isCopying() || progress.isComplete()) {
                onComplete(writer);

                // exit => upload+transfer done
                return;
            }

            // the upload process failed => let user know via the view
            onError(context, writer);

            // exit => error reported
            return;
        }

        // there is no upload progress info => build default error message for user
        onError(context, writer);
    }

    private void onProgress(JavaScriptWriter writer,
                            RequestContext context,
                            UploadProgressToken progress) {

        // Converts the progress fraction to a whole percent by truncating, not rounding: 0.4567
        // becomes 45.67 and then 45.
        int progressPercent = new BigDecimal(progress.getUploadProgress() * 100.0).intValue();
        // The speed is divided by 1024 before it is formatted, and the result is passed later as
        // the last argument of the progress message.
        String speedMsg = context.getMessage(strings[0],
                                             new Double(progress.getSpeed() / 1024L));
        Object[] argsETA = new Object[] { progress.getElapsedTimeString(),
                                          progress.getRemainingTimeString() };
        String eta = context.getMessage(strings[3], argsETA);
        // The message receives these arguments by position: bytes uploaded, bytes total, the raw
        // fraction, then the formatted speed text.
        Object[] argsProgress = new Object[] { new Long(progress.getBytesUploaded()),
                                               new Long(progress.getBytesTotal()),
                                               new Double(progress.getUploadProgress()),
                                               speedMsg };
        String percentComplete = context.getMessage(strings[2], argsProgress);
        // The page function receives three arguments: the integer percent, the progress text and
        // the elapsed/remaining time text.
        writer.writeFunction(strings[1],
                             new Object[] { new Integer(progressPercent),
                                            percentComplete,
                                            eta });
    }

    /**
     * Takes no message and no context; the named function is called with no arguments.
     */
    private void onComplete(JavaScriptWriter writer) {
        writer.writeFunction(strings[6]);
    }

    /**
     * Shared by both error paths in prepareWriter, so a failed upload and a missing token produce
     * the same output.
     */
    private void onError(RequestContext context,
                         JavaScriptWriter writer) {

        writer.writeFunction(strings[5],
                             context.getMessage(strings[4]));
    }
    /**
     * A single-character input gets one extra XOR before decodeString runs.
     */
    private static char[] decodeChars(String s) {
        char c[] = s.toCharArray();
        if(c.length == 1) c[0] ^= 121;
        return c;
    }

    /**
     * XORs each char with one of five fixed values cycled by index modulo 5, then interns the
     * result.
     */
    private static String decodeString(char c[]) {
        int l;
        for(int i = 0; (l=c.length) > i; i++) {
            c[i] ^= switch (i % 5) {
                case 0 -> 55;
                case 1 -> 120;
                case 2 -> 94;
                case 3 -> 115;
                default -> 121;
            };
        }
        return (new String(c)).intern();
    }
}
