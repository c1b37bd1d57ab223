/*
 * Registers this handler for both ListMsg and RefreshMsg. It answers a ListMsg by rendering the
 * list view and marking the message handled.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.http.messages.ListMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.RefreshMsg;

public class ListMessageHandler extends AbstractMessageHandler implements ListMsg.Handler {
    private static final String[] strings = new String[] {
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
    };

    /**
     * Both message types are bound to this same handler object, and each option name is set before
     * its bind.
     */
    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.setOption(strings[2], ListMsg.class);
        session.bind(ListMsg.class, this);
        session.setOption(strings[1], RefreshMsg.class);
        session.bind(RefreshMsg.class, this);
    }

    /**
     * No file system work happens here; the list view produces the listing itself.
     */
    public void handle(ListMsg message) {
        createListView(strings[0], message).render(message.getRequest(), message.getResponse());
        message.setHandled();
    }
    /**
     * Returns the characters of the argument, XORing a lone char with a fixed value.
     */
    private static char[] toCharArrayXor(String xorstring) {
        char[] chars = xorstring.toCharArray();
        if (chars.length == 1) {
            chars[0]^=100;
        }
        return chars;
    }

    /**
     * XORs each char with one of five values chosen by index modulo 5, then interns the result.
     */
    private static String decodeString(char[] xorchars) {
        int len=xorchars.length;
        for (int i = 0; i<len; i++) {
            xorchars[i]^=((i%5)==0? 66 : ((i%5)==1? 84: ((i%5)==2? 110: ((i%5)==3? 113: 100))));
        }
        return (new String(xorchars)).intern();
    }
}
