/*
 * Holds the old and new names of a renamed entry, hands itself to an EventVisitor through accept,
 * and builds its text form from both names and two static labels made once when the class loads.
 */
package com.elrorio.inet.ftp2;

/**
 * RenameEvent containing name before and after renaming.
 * 
 * @see com.elrorio.inet.ftp2.Ftp
 */
public class RenameEvent extends FtpEvent {
    
    /** String old name */
    private String oldName;
    /** String new name */
    private String newName;
    
    /**
     * Built by toXorChars then xorDecode; toString puts labels[1] before the old name and
     * labels[0] between the names.
     */
    private static final String[] labels = new String[]{
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };
   
    public RenameEvent(Object origin, String oldName, String newName) {
        super(origin);
        this.oldName = oldName;
        this.newName = newName;
    }
    
    /**
     * A null visitor is ignored, and no exception is thrown.
     */
    public void accept(EventVisitor visitor) {
        if (visitor != null) {
          visitor.visit(this);
        }
    }     
    
    public String getOldName() {
        return oldName;
    }
    
    public String getNewName() {
        return newName;
    }


    public String toString() {
        return labels[1] + oldName + labels[0] + newName;
    }


    /**
     * Converts string to char array
     */
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= '^';
        return chars;
    }

    /**
     * Converts char array to string
     */
    private static String xorDecode(char[] chars)
    {
        // Key characters repeat every five positions, so index 6 uses the key character at index
        // 1.
        for (int i = 0, len = chars.length; i < len; i++) 
            chars[i] ^= "49&}^"
              .charAt(i % 5);
        return new String(chars).intern();
    }


}
