/*
 * Holds twelve public string constants. Each is built during class initialization by passing a
 * literal through toXorChars and then decodeString. The class cannot be instantiated.
 */
package com.elrorio.inet.mft.management.client.gui;

public class Messages {

    public static final String message8 = decodeString(toXorChars(""));
    public static final String message2 = decodeString(toXorChars(""));
    public static final String message12 = decodeString(toXorChars(""));
    public static final String message4 = decodeString(toXorChars(""));
    public static final String message11 = decodeString(toXorChars(""));
    public static final String message5 = decodeString(toXorChars(""));
    public static final String message10 = decodeString(toXorChars(""));
    public static final String message9 = decodeString(toXorChars(""));
    public static final String message7 = decodeString(toXorChars(""));
    public static final String message6 = decodeString(toXorChars(""));
    public static final String message3 = decodeString(toXorChars(""));
    public static final String message1 = decodeString(toXorChars(""));

    /**
     * Private constructor, so the class is used only through its static fields.
     */
    private Messages() {

    }

    /**
     * Only a one-character array has its char XORed with a fixed key; empty or longer arrays are
     * returned unchanged.
     */
    private static char[] toXorChars(String msg) {

        char[] chars = msg.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 2;
        }
        return chars;
    }
    
    // Decodes an obfuscated string constant.
    private static String decodeString(char[] chars) {

        // XORs each char in place with one of five keys chosen by position modulo 5; interning
        // makes equal constants share one String instance.
        for (int i = 0, len = chars.length; i < len; i++) {
            char a;
            switch (i % 5) 
            { 
                case 0: a = (char)54; break; 
                case 1: a = (char)103; break; 
                case 2: a = (char)10; break; 
                case 3: a = (char)105; break; 
                default: a = (char)2; break; 
            }
            chars[i] ^= a;
        }
        return new String(chars).intern();
    }

}
