package com.elrorio.inet.ftp2;

/** 
 * Notice text received from a remote site.
 *
 */
public class NoticeEvent extends FtpEvent {
    private String notice;
    private static final String label = xorDecode(toXorChars(""));


    public NoticeEvent(Object origin, String notice) {
        super(origin);
        this.notice = notice;
    }
    
    /**
     * Returns the Notice String
     * @return String Notice String
     */
    public String getNotice() {
        return notice;
    }


    public void accept(EventVisitor visitor) {
        if (visitor != null) {
          visitor.visit(this);
        }
    }

    public String toString() {
        return label + notice;
    }

      /**
     * Converts string to char array
     */
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= '\n';
        return chars;
    }

    /**
     * Converts char array to string
     */
    private static String xorDecode(char[] chars)
    {
        for (int i = 0, len = chars.length; i < len; i++) 
            chars[i] ^= "Q@W\013\n"
              .charAt(i % 5);
        return new String(chars).intern();
    }


}
