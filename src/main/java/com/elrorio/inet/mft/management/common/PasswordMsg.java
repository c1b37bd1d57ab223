package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * <p>Manager message carrying a password.</p>
 */
public class PasswordMsg extends ManagerMsg {

    /**
     * Creates outgoing password message.
     *
     * @param session manager session (will be used to get message id)
     * @param password manager password
     * @return created outgoing password message
     */
    public static PasswordMsg createOutgoing(Session session, String password) {
        return new PasswordMsg(session, new GetIdRequest(session).fire().getId(), password);
    }

    private final String password;

    private static final String[] labels = {decodeToString(toXorChars("")), decodeToString(toXorChars("")),
            decodeToString(toXorChars(""))};

    /**
     * Creates message instance
     *
     * @param session target session
     * @param id message id
     * @param password specified password (can not be <code>null</code>)
     */
    public PasswordMsg(Session session, long id, String password) {
        super(session, id);
        Assert.notNull(password);
        this.password = password;
    }

    /**
     * Returns specified password
     *
     * @return specified password
     */
    public String getPassword() {
        return password;
    }

    @Override
    public String getName() {
        return labels[2];
    }

    @Override
    public String getParametersString() {
        return labels[0] + id + labels[1];
    }

    @Override
    protected void accept(EventHandler handler) {
    }

    // string decoding helpers
    private static char[] toXorChars(String signature) {
        char[] chars = signature.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '%');
        }
        return chars;
    }

    private static String decodeToString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] = (char) (chars[i] ^ new char[]{
                46, 77, 101, 92, 37
            }[i % 5]);
        }
        return new String(chars).intern();
    }

}
