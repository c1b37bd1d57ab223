package com.elrorio.inet.ftp2;

/** 
 * Event containing information on the status of an operation.
 * 
 */
public class StatusEvent2 extends FtpEvent {
    private String reason; 
    private static final String label = xorDecode(toXorChars(""));


    public StatusEvent2(Object origin, String reason) {
        super(origin);
        this.reason = reason;
    }


    /**
     * Returns the status string.
     * @return String Status String.
     */
    public String getReason() {
        return reason;
    }


    public void accept(EventVisitor visitor) {
        if (visitor != null) {
          visitor.visit(this);
        }
    }


    public String toString() {
        return label + reason;
    }

        /**
     * Converts string to char array
     */
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 'D';
        return chars;
    }

    /**
     * Converts char array to string
     */
    private static String xorDecode(char[] chars)
    {
        for (int i = 0, len = chars.length; i < len; i++) 
            chars[i] ^= "#'\027\007D"
              .charAt(i % 5);
        return new String(chars).intern();
    }


}
