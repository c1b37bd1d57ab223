/*
 * Request message that reports a fixed name, builds its parameter text from a prefix label and the
 * inherited path, and dispatches itself to MakeDirMsg.Handler, with the same shape as CwdMsg but
 * its own labels and handler type.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class MakeDirMsg extends WebHttpMsg {
    /**
     * Index 0 is the parameter-string prefix and index 1 the message name; both come from the
     * static block, so they exist before any instance.
     */
    private static final String[] labels;

    public MakeDirMsg(RequestContext context, ResponseContext responseContext)
            throws Exception {
        super(context, responseContext);
    }

    public String getName() {
        return labels[1];
    }

    /**
     * A null path is appended as the text "null" by StringBuilder rather than failing.
     */
    public String getParametersString() {
        return (new StringBuilder()).append(labels[0])
                .append(getPath()).toString();
    }

    /**
     * Only handlers that implement MakeDirMsg.Handler work here; any other EventHandler makes the
     * cast throw ClassCastException.
     */
    protected void accept(EventHandler eventhandler) {
        ((Handler) eventhandler).handle(this);
    }

    private static char[] toXorChars(String s) {
        char[] abyte0 = s.toCharArray();
        if (abyte0.length == 1)
            abyte0[0] = (char) (abyte0[0] ^ 0xf);
        return abyte0;
    }

    private static String xorDecode(char[] abyte0) {
        for (int i = 0; i < abyte0.length; i++) {
            char c = abyte0[i];
            int k = i % 5;
            int i1 = 0;
            switch (k) {
                case 0:
                    i1 = 14;
                    break;

                case 1:
                    i1 = 121;
                    break;

                case 2:
                    i1 = 109;
                    break;

                case 3:
                    i1 = 19;
                    break;

                case 4:
                    i1 = 15;
                    break;

                default:
                    i1 = 15;
                    break;
            }
            c = (char) (c ^ i1);
            abyte0[i] = c;
        }

        return (new String(abyte0)).intern();
    }

    static {
        labels = (new String[]{xorDecode(toXorChars("")),
                xorDecode(toXorChars(""))});
    }

    public interface Handler extends EventHandler {
        void handle(MakeDirMsg message);
    }
}
