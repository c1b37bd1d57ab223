/*
 * Request message bound to a Session and an EventContext that dispatches itself to
 * EmailFileDownloadMsg.Handler. It exposes one id read from the request parameters, together with
 * the context supplied at construction. It reports a fixed name and builds its parameter text from
 * a prefix label and that id.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class EmailFileDownloadMsg extends WebHttpMsg {

    private static final String[] labels;

    private static final String PARAM_ID = xorDecode(toXorChars(""));

    /**
     * Required and fixed for the life of the message; the constructor checks it with
     * Assert.notNull before storing it.
     */
    private final EventContext domain;

    /**
     * The only message here that passes a Session on to the three-argument parent constructor.
     */
    public EmailFileDownloadMsg(Session session, RequestContext context, ResponseContext responseContext,
                                EventContext domain) {
        super(session, context, responseContext);
        Assert.notNull(domain);
        this.domain = domain;
    }

    @Override
    public String getName() {
        return labels[1];
    }

    /**
     * Reads the parameter through requestContext on every call and caches nothing, so later
     * changes to the context's parameters show up here.
     */
    public String getId() {
        return requestContext.getParameter(PARAM_ID);
    }

    public EventContext getDomain() {
        return domain;
    }

    @Override
    public String getParametersString() {
        // A null id appears as the text "null" through string concatenation.
        return labels[0] + getId();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private static char[] toXorChars(String s) {
        char[] abyte0 = s.toCharArray();
        if (abyte0.length == 1)
            abyte0[0] = (char) (abyte0[0] ^ 0x7d);
        return abyte0;
    }

    private static String xorDecode(char[] abyte0) {
        for (int i = 0; i < abyte0.length; i++) {
            char c = abyte0[i];
            int k = i % 5;
            int i1 = 0;
            switch (k) {
                case 0:
                    i1 = 1;
                    break;

                case 1:
                    i1 = 98;
                    break;

                case 2:
                    i1 = 15;
                    break;

                case 3:
                    i1 = 56;
                    break;

                case 4:
                    i1 = 125;
                    break;

                default:
                    i1 = 125;
                    break;
            }
            c = (char) (c ^ i1);
            abyte0[i] = c;
        }

        return (new String(abyte0)).intern();
    }

    static {
        labels = (new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars(""))});
    }

    public interface Handler extends EventHandler {
        void handle(EmailFileDownloadMsg message);
    }
}
