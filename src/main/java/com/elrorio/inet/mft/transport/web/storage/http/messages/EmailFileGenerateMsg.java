/*
 * Request message bound to a Domain that dispatches itself to EmailFileGenerateMsg.Handler. It
 * exposes three request parameters (recipient, expiry and body) and a list of inherited paths. Its
 * parameter text joins those paths after a prefix label, following the shared ListMsg.busy flag
 * without ever changing it.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class EmailFileGenerateMsg extends WebHttpMsg {

    private static final String PARAM_RECIPIENT = xorDecode(toXorChars(""));

    private static final String PARAM_EXPIRES = xorDecode(toXorChars(""));

    private static final String PARAM_MESSAGE = xorDecode(toXorChars(""));

    /**
     * Unlike the sibling messages, this is set in a field initializer; static initializers run top
     * to bottom, so the three parameter keys above are computed first. Index 0 is the name and
     * index 1 the parameter-string prefix.
     */
    private static final String[] labels = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    /**
     * Set once in the constructor after an Assert.notNull check and never reassigned.
     */
    private final Domain domain;

    public EmailFileGenerateMsg(RequestContext context, ResponseContext responseContext, Domain domain) {
        super(context, responseContext);
        Assert.notNull(domain);
        this.domain = domain;
    }


    @Override
    public String getName() {
        return labels[0];
    }

    public Domain getDomain() {
        return domain;
    }

    /**
     * Each getter reads its parameter through requestContext on every call; nothing is stored in
     * the message.
     */
    public String getRecipient() {
        return requestContext.getParameter(PARAM_RECIPIENT);
    }

    public String getExpires() {
        return requestContext.getParameter(PARAM_EXPIRES);
    }

    public String getBody() {
        return requestContext.getParameter(PARAM_MESSAGE);
    }

    @Override
    public String getParametersString() {
        // Snapshot of the shared flag; when it is true only the first path is joined. Unlike
        // DeleteMsg, this method leaves the flag alone.
        boolean flag = ListMsg.busy;
        StringBuffer stringbuffer = new StringBuffer(labels[1]);
        String as[] = getPathes();
        // A null path array leaves only the prefix label; paths {a, b} with the flag false give
        // the label, a, the separator and b.
        if (as != null) {
            for (int i = 0; i < as.length; i++) {
                if (i > 0)
                    stringbuffer.append("");
                stringbuffer.append(as[i]);

                if (flag)
                    break;
            }

        }
        String s = stringbuffer.toString();
        return s;
    }

    protected void accept(EventHandler eventhandler) {
        ((Handler) eventhandler).handle(this);
    }


    private static char[] toXorChars(String s) {
        char[] abyte0 = s.toCharArray();
        if (abyte0.length == 1)
            abyte0[0] = (char) (abyte0[0] ^ 4);
        return abyte0;
    }

    private static String xorDecode(char[] abyte0) {
        for (int i = 0; i < abyte0.length; i++) {
            char c = abyte0[i];
            int k = i % 5;
            int i1 = 0;
            switch (k) {
                case 0:
                    i1 = 86;
                    break;

                case 1:
                    i1 = 37;
                    break;

                case 2:
                    i1 = 61;
                    break;

                case 3:
                    i1 = 120;
                    break;

                case 4:
                    i1 = 4;
                    break;

                default:
                    i1 = 4;
                    break;
            }
            c = (char) (c ^ i1);
            abyte0[i] = c;
        }

        return (new String(abyte0)).intern();
    }

    public interface Handler extends EventHandler {
        void handle(EmailFileGenerateMsg message);
    }
}
