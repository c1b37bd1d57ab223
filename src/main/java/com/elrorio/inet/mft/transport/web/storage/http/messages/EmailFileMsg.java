/*
 * Request message that exposes mail-style fields read from request parameters: a split list of
 * to-addresses, a from address, a subject, a body and an expiry. It finds its Domain two levels up
 * the event context chain instead of storing one. Its parameter text joins the inherited paths
 * after a prefix label, honoring the shared ListMsg.busy flag without changing it, and dispatch
 * goes to EmailFileMsg.Handler.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class EmailFileMsg extends WebHttpMsg {

    private static final String PARAM_TO_ADDRESS = xorDecode(toXorChars(""));

    private static final String PARAM_FROM_ADDRESS = xorDecode(toXorChars(""));

    private static final String PARAM_SUBJECT = xorDecode(toXorChars(""));

    private static final String PARAM_MESSAGE = xorDecode(toXorChars(""));

    private static final String PARAM_EXPIRES = xorDecode(toXorChars(""));

    /**
     * Delimiter passed to StringTools.split when getToAddresses breaks up the to-address
     * parameter.
     */
    private static final String EMAIL_SEPARATOR = xorDecode(toXorChars(""));

    /**
     * Index 0 is the message name and index 1 the parameter-string prefix; both are filled by the
     * static block after the parameter keys above.
     */
    private static final String[] labels;

    public EmailFileMsg(RequestContext context, ResponseContext responseContext) {
        super(context, responseContext);
    }

    /**
     * Walks from the message's event context to its enclosing context, then to that context's
     * enclosing context. If the object found there is not a Domain, the cast throws
     * ClassCastException, so this works only when the message sits exactly two levels below a
     * Domain.
     */
    public Domain getDomain() {
        return (Domain) getEventContext().getEnclosedContext().getEnclosedContext();
    }

    @Override
    public String getName() {
        return labels[0];
    }

    public String[] getToAddresses() {
        String parameter = requestContext.getParameter(PARAM_TO_ADDRESS);
        // A missing parameter gives an empty array rather than null, so callers can loop over the
        // result without a null check.
        return parameter != null ? StringTools.split(parameter, EMAIL_SEPARATOR, false) : new String[0];
    }

    public String getFromAddress() {
        return requestContext.getParameter(PARAM_FROM_ADDRESS);
    }

    public String getSubject() {
        return requestContext.getParameter(PARAM_SUBJECT);
    }

    public String getBody() {
        return requestContext.getParameter(PARAM_MESSAGE);
    }

    public String getExpires() {
        return requestContext.getParameter(PARAM_EXPIRES);
    }

    @Override
    public String getParametersString() {
        // Snapshot of the shared flag; when it is true only the first path is appended. A null
        // path array leaves just the prefix label.
        boolean flag = ListMsg.busy;
        StringBuffer stringbuffer = new StringBuffer(labels[1]);
        String as[] = getPathes();
        if (as != null) {
            for (int i = 0; i < as.length; i++) {
                if (i > 0)
                    stringbuffer.append("");
                stringbuffer.append(as[i]);

                if (flag)
                    break;
            }

        }
        return stringbuffer.toString();
    }

    protected void accept(EventHandler eventhandler) {
        ((Handler) eventhandler).handle(this);
    }

    private static char[] toXorChars(String s) {
        char[] abyte0 = s.toCharArray();
        if (abyte0.length == 1)
            abyte0[0] = (char) (abyte0[0] ^ 0x28);
        return abyte0;
    }

    private static String xorDecode(char[] abyte0) {
        for (int i = 0; i < abyte0.length; i++) {
            char c = abyte0[i];
            int k = i % 5;
            int i1 = 0;
            switch (k) {
                case 0:
                    i1 = 123;
                    break;

                case 1:
                    i1 = 86;
                    break;

                case 2:
                    i1 = 14;
                    break;

                case 3:
                    i1 = 30;
                    break;

                case 4:
                    i1 = 40;
                    break;

                default:
                    i1 = 40;
                    break;
            }
            c = (char) (c ^ i1);
            abyte0[i] = c;
        }

        return (new String(abyte0)).intern();
    }

    static
    {
        labels = (new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars(""))});
    }

    public interface Handler extends EventHandler {
        void handle(EmailFileMsg message);
    }
}
