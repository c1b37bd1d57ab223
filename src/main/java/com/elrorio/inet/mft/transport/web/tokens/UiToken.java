/*
 * Carries a UI type string; APPLET and HTML are shared instances built from masked constants. The
 * two checks compare by string content, so a token built with new UiToken from the same string
 * counts as that UI too.
 */
package com.elrorio.inet.mft.transport.web.tokens;

/**
 * Indicates preferred page UI version.
 *
 */
public class UiToken implements Token {

    public static final UiToken APPLET = new UiToken(decode(toChars("")));

    public static final UiToken HTML = new UiToken(decode(toChars("")));

    private String type;

    /**
     * The type is not checked, so null is accepted.
     */
    public UiToken(String type) {
        this.type = type;
    }

    public boolean isHtmlUi() {
        // Calling equals on the constant's type means a null type gives false instead of throwing.
        return HTML.type.equals(type);
    }

    public boolean isAppletUi() {
        return APPLET.type.equals(type);
    }

    /**
     * Only a one-character string is XORed, with 0x34.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x34;
        }
        return chars;
    }

    // Decodes a masked string constant.
    private static String decode(char[] chars) {
        // Key repeats every five characters; result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 112; break;
                case 1: key = 103; break;
                case 2: key = 78; break;
                case 3: key = 18; break;
                default: key = 52; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
