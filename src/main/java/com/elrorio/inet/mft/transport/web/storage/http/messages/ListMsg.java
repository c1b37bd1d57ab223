/*
 * Request message that adds only a fixed name and handler dispatch, and that also owns the public
 * static busy flag several sibling messages read when they build their parameter text.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class ListMsg extends WebHttpMsg {

    /**
     * Computed once in the static block, using this class's own helper methods.
     */
    private static final String commandName;
    /**
     * A single static value shared by all threads and message classes. DeleteMsg,
     * EmailFileGenerateMsg and EmailFileMsg stop joining paths after the first while it is true,
     * RenameMsg increments Event.counter while it is true, and DeleteMsg flips it whenever
     * Event.counter is non-zero.
     */
    public static boolean busy = false;

    public ListMsg(RequestContext context, ResponseContext responseContext)
            throws Exception {
        super(context, responseContext);
    }

    public String getName() {
        return commandName;
    }

    /**
     * The handler must implement ListMsg.Handler, otherwise the cast throws ClassCastException.
     */
    protected void accept(EventHandler eventhandler) {
        ((Handler) eventhandler).handle(this);
    }

    private static char[] toXorChars(String s) {
        char[] abyte0 = s.toCharArray();
        if (abyte0.length == 1)
            abyte0[0] = (char) (abyte0[0] ^ 0x2a);
        return abyte0;
    }

    private static String xorDecode(char[] abyte0) {
        for (int i = 0; i < abyte0.length; i++) {
            char c = abyte0[i];
            int k = i % 5;
            int i1 = 0;
            switch (k) {
                case 0:
                    i1 = 49;
                    break;

                case 1:
                    i1 = 96;
                    break;

                case 2:
                    i1 = 109;
                    break;

                case 3:
                    i1 = 93;
                    break;

                case 4:
                    i1 = 42;
                    break;

                default:
                    i1 = 42;
                    break;
            }
            c = (char) (c ^ i1);
            abyte0[i] = c;
        }

        return (new String(abyte0)).intern();
    }

    static {
        commandName = xorDecode(toXorChars(""));
    }

    public interface Handler extends EventHandler {
        void handle(ListMsg message);
    }
}
