package com.elrorio.inet.ftp2;

/**
 * MoveEvent containing two paths, one of the source and the other of the destination.
 * 
 * @see com.elrorio.inet.ftp2.Ftp
 */
public class MoveEvent extends FtpEvent {
    
    /** Source Path */
    private String source; 
    /** Destination Path */
    private String target;

    private static final String[] labels = new String[]{
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };


    /**
     * Create a MoveEvent.
     * @param origin Object source of the event.
     * @param source String Source.
     * @param target String Target Destination.
     */
    public MoveEvent(Object origin, String source, String target) {
        super(origin);
        this.source = source;
        this.target = target;
    }
    
    public void accept(EventVisitor visitor) {
        if (visitor != null) {
          visitor.visit(this);
        }
    }

    /**
     * Returns the event's target.
     * @return String Target file/folder path.
     */
    public String getTarget() {
        return target;
    }


    /**
     * Returns the event's source.
     * @return String Source file/folder path.
     */
    public String getSource() {
        return source;
    }


    public String toString() {
        return labels[1] + source + labels[0] + target;
    }


    /**
     * Converts string to char array
     */
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= ':';
        return chars;
    }

    /**
     * Converts char array to string
     */
    private static String xorDecode(char[] chars)
    {
        for (int i = 0, len = chars.length; i < len; i++) 
            chars[i] ^= "(\027\021\001:"
              .charAt(i % 5);
        return new String(chars).intern();
    }

}
