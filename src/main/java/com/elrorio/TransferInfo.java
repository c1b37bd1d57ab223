/*
 * Immutable description of one transferred item: name, path, size, modification time and an int
 * mode. Name and path are slash-normalized only when non-null.
 */
package com.elrorio;

import com.elrorio.util.event.Event;

public class TransferInfo
{
    private String        name;
    private String        path;
    private long          size;
    private long          modified;
    private int           mode;
    
    public TransferInfo( String name, String path, long size, long modified, int mode )
    {
        // These null checks let callers omit the name or path. A null is kept as null and never
        // passed to PathUtils.
        if ( name != null )
        {
            this.name = PathUtils.normalizeSlashes( name );
        }
        
        if ( path != null )
        {
            this.path = PathUtils.normalizeSlashes( path );
        }
        
        this.size = size;
        this.modified = modified;
        this.mode = mode;
    }
    
    public String getName()
    {
        return name;
    }
    
    public String getPath()
    {
        return path;
    }
    
    @Override
    public String toString()
    {
		boolean d = ChannelInfo.debug;
        
        // The output order is strings[4], name, strings[1], path, strings[3], size, strings[0],
        // modified, strings[2]. mode is not printed.
        String ret = strings[4] + name
            + strings[1] + path 
            + strings[3] + size
            + strings[0] + modified
            + strings[2];
		if( Event.counter != 0)
			ChannelInfo.debug = !d;
        return ret;
    }
    
    public long getSize()
    {
        return size;
    }
    
    public long getModified()
    {
        return modified;
    }
    
    public int getMode()
    {
        return mode;
    }
    /**
     * A one-char literal is first XORed with 48.
     */
    private static char[] toXorChars(String string)
    {		
    	char xorChars[] = string.toCharArray();
    	if ( xorChars.length == 1 ) {
    		xorChars[0] ^= 48;
        }
    	return xorChars;
    }
    
    /**
     * The mask is picked by index modulo 5. For example, index 3 gets 0x6e. The result is
     * interned.
     */
    private static String decodeString(char xorChars[] ){        
        for ( int i = 0, count = xorChars.length; i < count; i++ )
        {
            xorChars[i] ^= ( ( i % 5 ) == 0 ? 0x3b : ( ( i % 5 ) == 1 ? 0x58 : ( ( i % 5 ) == 2 ? 0x71 :
                             ( ( i % 5 ) == 3 ? 0x6e : 0x30 ) ) ) );
        }       
        return new String( xorChars ).intern();
    }
   /**
    * Label pieces for toString, decoded once at class load.
    */
   private static final String[] strings = {
		decodeString( toXorChars( "" ) ),
		decodeString( toXorChars( "" ) ),
		decodeString( toXorChars( "" ) ),
		decodeString( toXorChars( "" ) ),
		decodeString( toXorChars( "" ) ),
	};
}
