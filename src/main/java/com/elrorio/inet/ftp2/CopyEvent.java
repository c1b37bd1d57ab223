package com.elrorio.inet.ftp2;

/**
 * CopyEvent containing source and destination Paths from copy() method.
 * @see com.elrorio.inet.ftp2.Ftp
 */
public class CopyEvent extends FtpEvent {
    
    /** Source path */
    private String source;
    /** Destination path */
    private String destination;

    private static final String[] labels = new String[]{
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")) 
    };

    /**
     * Creates a new CopyEvent with the specified paths.
     * @param origin Object   Source of the event.
     * @param source String Source path
     * @param destination String Destination path
     */
    public CopyEvent(Object origin, String source, String destination) {
        super(origin);
        this.source = source;
        this.destination = destination;
    }
    
    /**
     * Returns the destination path pointing to the copied entry.
     * @return String Destination path of event.
     */
    public String getDestination() {
        return destination;
    }
    
    public void accept(EventVisitor visitor) {
        if (visitor != null) {
          visitor.visit(this);
        }
    }

    /**
     * Returns the source path of this event.
     * @return String Source path.
     */       
    public String getSource() {
        return source;
    }


    public String toString() {
        return labels[0] + source + labels[1] + destination;
    }


    /**
     * Converts string to char array
     */
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= '\t';
        return chars;
    }

    /**
     * Converts char array to string
     */
    private static String xorDecode(char[] chars)
    {
        for (int i = 0, len = chars.length; i < len; i++) 
            chars[i] ^= "\u0012Mp\b\t"
              .charAt(i % 5);
        return new String(chars).intern();
    }

    
}
