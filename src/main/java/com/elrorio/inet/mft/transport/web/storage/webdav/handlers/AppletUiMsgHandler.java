/*
 * Answers applet UI messages by rendering the applet view. handle(DispatchEvent) stores
 * AppletUiMsg.class under two session options and binds this handler to that message class in the
 * session, so later AppletUiMsg instances reach handle(AppletUiMsg). That method builds the view
 * through createAppletView, using the first decoded key as the view name, and renders it to the
 * message's response.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.AppletUiMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.AppletUiMsg.Handler;

public class AppletUiMsgHandler extends AbstractMessageHandler implements AppletUiMsg.Handler {

    /**
     * Index 0 is the view name; indices 1 and 2 are session option keys that both receive
     * AppletUiMsg.class.
     */
    private static final String[] optionKeys;

    //~--- static initializers --------------------------------------------------------------------

    static {
        optionKeys = new String[] { xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
    }

    //~--- methods --------------------------------------------------------------------------------

    public void handle(DispatchEvent aEvent) {
        Session lSession = aEvent.getSource();
        lSession.setOption(optionKeys[1], AppletUiMsg.class);
        lSession.setOption(optionKeys[2], AppletUiMsg.class);
        // Binding comes after the options are set, so by the time a message is routed here both
        // options already name AppletUiMsg.
        lSession.bind(AppletUiMsg.class, this);
    }

    public void handle(AppletUiMsg aMessage) {
        try {
            View lAppletView = createAppletView(optionKeys[0], aMessage);
            lAppletView.render(aMessage.getRequest(), aMessage.getResponse());
        } finally {
            // Placed in finally so that a failure in view creation or rendering still marks the
            // message handled.
            aMessage.setHandled();
        }
    }

    // Decodes an obfuscated string literal.
    private static char[] toXorChars(String aText) {
        char[] lChars = aText.toCharArray();

        // Only a one-character input gets this extra XOR.
        if (lChars.length == 1) {
            lChars[0] ^= 0x1a;
        }

        return lChars;
    }

    private static String xorDecode(char[] aChars) {
        for (int i = 0; i < aChars.length; i++) {
            int lKey;

            // The key is chosen by index modulo five, so the same five keys repeat along the
            // string.
            switch (i % 5) {
                case 0:
                    lKey = 34;
                    break;
                case 1:
                    lKey = 47;
                    break;
                case 2:
                    lKey = 118;
                    break;
                case 3:
                    lKey = 17;
                    break;
                default:
                    lKey = 26;
                    break;
            }

            // The given array is overwritten in place.
            aChars[i] = (char) (aChars[i] ^ lKey);
        }

        return new String(aChars).intern();
    }
}
