package com.elrorio.inet.ftp2;

/**
 * Contains information about an FtpError occuring.
 * 
 * @see com.elrorio.inet.ftp2.Ftp
 */
public class ErrorEvent2 extends FtpEvent {
    
    /** Error message */
    private String text;   

    private static final String label = xorDecode(toXorChars(""));


    public ErrorEvent2(Object origin, String text) {
        super(origin);
        this.text = text;
    }

        
    public void accept(EventVisitor visitor) {
        if (visitor != null) {
          visitor.visit(this);
        }
    }

    /**
     * @return the error String
     */
    public String getText() {
        return text;
    }
    
    /** 
     * Returns a String representation of this object.
     * @return String String representation of this Object.
     */
    public String toString() {
        return label + text;
    }


    /**
     * Converts string to char array
     */
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x15;
        return chars;
    }

    /**
     * Converts char array to string
     */
    private static String xorDecode(char[] chars)
    {
        for (int i = 0, len = chars.length; i < len; i++) 
            chars[i] ^= "c,l9\025"
              .charAt(i % 5);
        return new String(chars).intern();
    }

}
