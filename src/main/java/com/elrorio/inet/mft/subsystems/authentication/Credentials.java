/*
 * An immutable value that holds the login, password, client IP and domain passed to
 * AuthenticationService.authenticate. The constructor sets each field once and does no checks, so
 * any value, null included, is kept as given. toString prints every field except the password's
 * actual value.
 */
package com.elrorio.inet.mft.subsystems.authentication;

public class Credentials {

    private final String login;
    private final String password;
    private final String clientIp;
    private final String domain;

    public Credentials(String login, String password, String clientIp, String domain) {
        this.login = login;
        this.password = password;
        this.clientIp = clientIp;
        this.domain = domain;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public String getClientIp() {
        return clientIp;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        // The password never appears in the output: it prints as "****", or as "null" when absent,
        // because concatenating a null String yields "null". The other three values are printed as
        // given, each after its label from the strings table.
        return strings[2] +
                login + '\'' +
                strings[1] + (password == null ? null : "****") + '\'' +
                strings[0] + clientIp + '\'' +
                strings[3] + domain + '\'' +
                '}';
    }

    private static final String[] strings;
    
    static {
        strings = new String[] {
xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")), 
xorDecode(xorChars("")),
};
    }

    // Pre-step of the string decoding: single-character strings get an extra XOR.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x73;

        return chars;
    }

    // Decodes an encoded string constant with a five-byte repeating XOR key.
    private static String xorDecode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++)
            chars[i] ^= (i%5==0)?0x0d:(i%5)==1?0x02:(i%5)==2?0x64:(i%5)==3?0x43:0x73;

        // intern() returns the canonical String instance for the decoded value.
        return new String(chars).intern();
    }
}
