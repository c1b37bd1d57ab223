/*
 * Base message for account web requests. It exposes the login, password, e-mail, username and
 * phone parts of the request as getters over requestContext parameters. Parameter names are static
 * strings built when the class loads by a position-keyed XOR routine with its own key values. The
 * domain is taken from two context levels above the message context.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;

public abstract class AccountMsg
    extends WebMsg {

    /**
     * This prefix is joined with the login in getParametersString.
     */
    private static final String parametersPrefix = decodeString(toXorChars(""));

    public static final String PARAM_LOGIN = decodeString(toXorChars(""));
    public static final String PARAM_PASSWORD = decodeString(toXorChars(""));

    protected static final String PARAM_USERNAME = decodeString(toXorChars(""));
    protected static final String PARAM_PHONE_NUMBER = decodeString(toXorChars(""));
    protected static final String PARAM_COUNTY_CODE = decodeString(toXorChars(""));
    protected static final String PARAM_PHONE_EXTENSION = decodeString(toXorChars(""));
    protected static final String PARAM_EMAIL = decodeString(toXorChars(""));

    public static int iterationGuard;

    protected AccountMsg(RequestContext rc,
                         ResponseContext rsc) {

        super(rc, rsc);
    }

    @Override
    public String getParametersString() {
        // If the login parameter is absent, Java string concatenation appends the text "null"
        // after the prefix.
        return parametersPrefix + getLogin();
    }


    ////////////////////
    // Message methods
    ////////////////////
    public Domain getDomain() {
        // Casts the context's grandparent to Domain, so a context chain with another type there
        // throws ClassCastException.
        return (Domain) getContext().getEnclosedContext().getEnclosedContext();
    }

    public String getLogin() {
        return requestContext.getParameter(PARAM_LOGIN);
    }

    public String getEmail() {
        return requestContext.getParameter(PARAM_EMAIL);
    }

    public String getUsername() {
        return requestContext.getParameter(PARAM_USERNAME);
    }

    public String getPassword() {
        return requestContext.getParameter(PARAM_PASSWORD);
    }

    public String getCountryCode() {
        return requestContext.getParameter(PARAM_COUNTY_CODE);
    }

    public String getPhoneNumber() {
        return requestContext.getParameter(PARAM_PHONE_NUMBER);
    }

    public String getPhoneExtension() {
        return requestContext.getParameter(PARAM_PHONE_EXTENSION);
    }


    /**
     * Only a one-character input gets the extra XOR with 0x5e; any other length is returned
     * unchanged.
     */
    private static char[] toXorChars(String v) {
        char[] chars = v.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\u005e';
        }
        return chars;
    }

    /**
     * Same scheme as the handler's routine but with different keys; for example, index 4 falls to
     * the default case and uses key 94.
     */
    private static String decodeString(char[] chars) {
        char key;
        for (int i = 0, l = chars.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 94;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }

}
