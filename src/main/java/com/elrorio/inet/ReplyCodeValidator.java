/*
 * Client operation that sends a path together with a numeric permission mode and checks the reply.
 * Callers must set both name and code first. validate asserts that, builds a PathAttrsMessage
 * whose SessionInfo metadata holds the code split into three digits, and sends it through the
 * ProtocolClient. It throws a ClientException unless the reply is a StatusMessage with code 0.
 */
package com.elrorio.inet;

import com.elrorio.inet.model.PermissionModeKind;
import com.elrorio.inet.model.PermissionMode;
import com.elrorio.inet.model.PermissionDigit;
import com.elrorio.inet.connection.ClientException;
import com.elrorio.inet.connection.ErrorMapper;
import com.elrorio.inet.connection.Message;
import com.elrorio.inet.connection.ProtocolClient;
import com.elrorio.inet.connection.UnexpectedResponseException;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public class ReplyCodeValidator implements ClientOperation {

    protected String name;
    /**
     * Boxed so that null can mean "not set yet", which isComplete relies on.
     */
    protected Integer code;
    public static int counter;
    private static final String stateMessage = decodeString(xorChars(""));

    public String getName() {
        return name;
    }

    public void setName(String path) {
        Assert.isValidString(path);
        this.name = path;
    }

    public int getCode2() {
        // Auto-unboxing throws NullPointerException if setCode has not been called.
        return code;
    }

    public void setCode(int code) {
        this.code = new Integer(code);
    }

    public boolean isComplete() {
        return ((name != null) && (code != null));
    }

    public void validate(ProtocolClient client) throws ClientException {
        // This check stops buildRequest from unboxing a null code or sending a null name.
        Assert.isValidState(isComplete(), stateMessage);
        Message request = buildRequest();
        Message response = client.sendRequest(request);
        if (!isSuccess(response)) {
            throw createError(request, response);
        }
    }

    protected Message buildRequest() {
        int i = counter;
        SessionInfo info = new SessionInfo();

        // The code is split into its hundreds, tens and units digits.
        PermissionDigit h = new PermissionDigit(code.intValue() / 100);
        // For code 755: 755/100 = 7, 755/10%10 = 5, 755%10 = 5. This method applies no range
        // check, so a code of 1000 or more gives a hundreds value above 9.
        PermissionDigit t = new PermissionDigit(code.intValue() / 10 % 10);
        PermissionDigit o = new PermissionDigit(code.intValue() % 10);
        info.setMetadata(new PermissionMode(PermissionModeKind.NUMERIC, h, t, o));

        Message request = new PathAttrsMessage(name, info);
        if (i != 0) Event.counter += 1;
        return request;
    }

    protected boolean isSuccess(Message response) {
        // The exact class is compared, so a subclass of StatusMessage does not count as success.
        return ((response.getClass().equals(StatusMessage.class)) && (((StatusMessage) response).getCode() == 0));
    }

    protected ClientException createError(Message request, Message response) {
        // A StatusMessage with a non-zero code is mapped through ErrorMapper using the path name.
        // Any other reply type becomes an UnexpectedResponseException that carries both messages.
        if (response.getClass().equals(StatusMessage.class)) {
            return ErrorMapper.fromResponse((StatusMessage) response, name);
        }
        return new UnexpectedResponseException(request, response);
    }

    private static char[] xorChars(String source) {
        char[] dest = source.toCharArray();
        // Only single-character inputs are altered before decodeString runs.
        if (dest.length == 1) {
            dest[0] = (char) (dest[0] ^ 0xF);
        }
        return dest;
    }

    // XORs each character with a five-character rotating key.
    private static String decodeString(char[] chars) {
        int i = 0;
        int length = chars.length;
        while (length > i) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 'v' : i % 5 == 1 ? 'O' : i % 5 == 2 ? 'G' : i % 5 == 3 ? '>' : '\017'));
            i++;
        }
        return new String(chars).intern();
    }

}
