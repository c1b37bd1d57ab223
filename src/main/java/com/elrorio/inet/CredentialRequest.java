/*
 * A TripleValueRequest whose third value is always DEFAULT_NAME_BYTES, extended with a username
 * and an optional password. The String constructor encodes every argument with the charset name in
 * literals[2], and getUsername and getPassword decode with that same name, so text and bytes
 * round-trip through one encoding. A null password stays null rather than being encoded; the
 * username must not be null. getParametersString builds on the superclass text and adds one more
 * piece only when a password exists.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public final class CredentialRequest extends TripleValueRequest
{
    public static final String DEFAULT_NAME = xorDecode(toXorChars(""));
    private static final String[] literals =
        {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
        };
    /**
     * Encoded once at class load. This needs literals to be set already, which holds because
     * static initialisers run in text order and literals is declared above.
     */
    public static final byte[] DEFAULT_NAME_BYTES = StringTools.encode(DEFAULT_NAME, literals[2]);
    private final byte[] username;
    private final byte[] password;

    public CredentialRequest(Session source,
                             byte[] user,
                             byte[] pass,
                             byte[] username,
                             byte[] password)
    {
        // The superclass receives the user and pass bytes first. Only after that is the username
        // checked for null.
        super(source, user, pass, DEFAULT_NAME_BYTES);

        Assert.notNull(username);
        this.username = username;
        // The password is stored without a check; null means no password was given.
        this.password = password;
    }

    public CredentialRequest(Session connection,
                             String user,
                             String pass,
                             String username,
                             String password)
    {
        this(connection,
             StringTools.encode(user, literals[2]),
             StringTools.encode(pass, literals[2]),
             StringTools.encode(username, literals[2]),
             null != password ? StringTools.encode(password, literals[2]) : null);
    }

    public byte[] getUsernameBytes()
    {
        return username;
    }

    public String getUsername()
    {
        return StringTools.decode(username, literals[2]);
    }

    public byte[] getPasswordBytes()
    {
        return password;
    }

    public String getPassword()
    {
        return null != password ? StringTools.decode(password, literals[2]) : null;
    }

    @Override
    public String getParametersString()
    {
        // literals[0] is appended only when a password is present. Otherwise the empty string adds
        // nothing after literals[1].
        return super.getParametersString() + literals[1] + (null != password ? literals[0] : "");
    }

    /**
     * A one-character string has its char XORed with 24. Other lengths pass through unchanged.
     */
    private static char[] toXorChars(String str)
    {
        char[] chars = str.toCharArray();
        if(chars.length == 1)
        {
            chars[0] ^= 24;
        }
        return chars;
    }

    // XOR-decodes an embedded string literal
    private static String xorDecode(char[] chars)
    {
        // The keys 32, 126, 9, 71 and 24 are applied by j % 5; index 3 gets 71, and index 5 wraps
        // back to 32.
        for(int j = 0, len = chars.length; j < len; ++j)
        {
            char c = chars[j];
            switch(j % 5)
            {
                case 0:
                    c ^= 32;
                    break;
                case 1:
                    c ^= 126;
                    break;
                case 2:
                    c ^= 9;
                    break;
                case 3:
                    c ^= 71;
                    break;
                default:
                    c ^= 24;
                    break;
            }
            chars[j] = c;
        }
        return new String(chars).intern();
    }
}
