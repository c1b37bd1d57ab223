/*
 * Models a request to manage one's own account as an event that a ManageAccountMsg.Handler
 * receives by double dispatch. The constructor passes the request and response contexts to
 * AccountMsg. The message reports a name computed once when the class is initialised, and an empty
 * parameter string. accept casts the generic EventHandler to Handler and calls its handle method
 * with this message.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class ManageAccountMsg extends AccountMsg {

    /**
     * Assigned exactly once in the static block, so every instance returns the same interned
     * string from getName.
     */
    private static final String name;

    public ManageAccountMsg(RequestContext request, ResponseContext response) {
        super(request, response);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getParametersString() {
        return "";
    }

    /**
     * The cast throws ClassCastException if the handler passed in does not implement
     * ManageAccountMsg.Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    static {
        name = decodeString(toXorChars(""));
    }

    // Strings are stored XOR-encoded; these helpers decode them.
    private static char[] toXorChars(String str1) {char[] partResult = str1.toCharArray();
        // Only a one-character input gets this extra XOR with 'A' before decodeString applies its
        // positional key. Longer inputs come back from toCharArray unchanged.
        if(partResult.length == 1)
        {  partResult[0] = (char) (partResult[0] ^ 'A');
        }
        return partResult;
    }
    private static String decodeString(char[] str2) {char[] partResult = str2;
        int len = partResult.length;
        // Rewrites the array in place, XORing each character with the key for its position.
        for(int i = 0; len > i; i++)
        {  char c = xorKey(i);
            partResult[i] = (char) (partResult[i] ^ c);
        }
        return new String(partResult).intern();
    }
    private static char xorKey(int nLength) {
        // The key repeats every five positions, so index 7 uses case 2 and gets 'W', the same key
        // as index 2.
        switch (nLength % 5)
        {  case 0:
                return ')';
            case 1:
                return '\021';
            case 2:
                return 'W';
            case 3:
                return 'W';
            default:
                return 'A';
        }
    }

    /**
     * Callback that accept dispatches to. Any handler bound for this message type must implement
     * it, or the cast in accept fails.
     */
    public interface Handler extends EventHandler {
        void handle(ManageAccountMsg message);
    }
}
