/*
 * Request message for a single path that dispatches itself to DownloadMsg.Handler. It uses the
 * inherited path when there is one; otherwise it derives the path from the request URL,
 * URL-decodes it and keeps only the part after the last separator. Its parameter text is a prefix
 * label followed by that path.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.util.event.EventHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DownloadMsg extends WebHttpMsg {

    /**
     * Built from the raw request in the constructor and used only by lookupPath.
     */
    private UrlPathHelper pathHelper;

    /**
     * Index 0 is the charset name passed to URLDecoder, index 1 the parameter-string prefix, and
     * index 2 the message name.
     */
    private static final String[] labels;

    @Override
    public String getName() {
        return labels[2];
    }

    public DownloadMsg(RequestContext context, ResponseContext responseContext) {
        super(context, responseContext);
        pathHelper = new UrlPathHelper(context.getRequest());
    }

    @Override
    public String getPath() {
        String path = super.getPath();
        // Falls back only when the inherited path is null; any non-null inherited value is
        // returned unchanged.
        return path != null ? path : lookupPath();
    }

    @Override
    public String getParametersString() {
        return labels[1] + getPath();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private String lookupPath() {
        try {
            String path = URLDecoder.decode(pathHelper.lookupPathForRequest(), labels[0]);
            // If the separator is absent, lastIndexOf gives -1 and the +1 keeps the whole decoded
            // string.
            return path.substring(path.lastIndexOf("") + 1);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    private static char[] toXorChars(String s) {
        char[] abyte0 = s.toCharArray();
        if (abyte0.length == 1)
            abyte0[0] = (char) (abyte0[0] ^ 0x37);
        return abyte0;
    }

    private static String xorDecode(char[] abyte0) {
        for (int i = 0; i < abyte0.length; i++) {
            char c = abyte0[i];
            int k = i % 5;
            int i1 = 0;
            switch (k) {
                case 0:
                    i1 = 53;
                    break;

                case 1:
                    i1 = 20;
                    break;

                case 2:
                    i1 = 121;
                    break;

                case 3:
                    i1 = 56;
                    break;

                case 4:
                    i1 = 55;
                    break;

                default:
                    i1 = 55;
                    break;
            }
            c = (char) (c ^ i1);
            abyte0[i] = c;
        }

        return (new String(abyte0)).intern();
    }

    static {
        labels = (new String[]{xorDecode(toXorChars("")),
                xorDecode(toXorChars("")), xorDecode(toXorChars(""))});
    }

    public interface Handler extends EventHandler {
        void handle(DownloadMsg message);
    }
}
