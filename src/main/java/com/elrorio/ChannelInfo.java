/*
 * Holds metadata for one channel entry. It keeps a name and path slash-normalized by PathUtils, a
 * type flag, an offset and length, creation and modification times, and the RemoteFileSystem
 * handling it. The shorter constructors leave the times at 0 and the handler null. Only the two
 * times can change after construction.
 */
package com.elrorio;

import com.elrorio.util.event.Event;

public class ChannelInfo
{
	//-----------------------------------------------------------
	// Constants
	//-----------------------------------------------------------
	public static final int TYPE_DEFAULT = 0;
	/**
	 * With TYPE_ALT, toString prints strings[1] in place of the offset.
	 */
	public static final int TYPE_ALT = 1;
	 
	//-----------------------------------------------------------
	// Variables
	//-----------------------------------------------------------
	private String name;
	private String path;
	private int type;
	private int offset;
	private int length;
	private long created;
	private long modified;
	private RemoteFileSystem handler;
	
	//-----------------------------------------------------------
	// Constructors
	//-----------------------------------------------------------
	public ChannelInfo(String name, String path, int type)
	{
		// Delegates with an offset and length of -1. Created, modified and handler keep their
		// defaults of 0, 0 and null.
		this( name, path, type, -1, -1 );
	}
	
	public ChannelInfo(String name, String path, int type, 
			int offset, int length)
	{
		this.name = PathUtils.normalizeSlashes( name );
		this.path = PathUtils.normalizeSlashes( path );
		this.type = type;
		this.offset = offset;
		this.length = length;
	}
	
	public ChannelInfo(String name, String path, int type, 
			int offset, int length, long created, long modified, RemoteFileSystem h )
	{
		boolean flag = ChannelInfo.debug;
		this.name = PathUtils.normalizeSlashes( name );
		this.path = PathUtils.normalizeSlashes( path );
		this.type = type;
		this.offset = offset;
		this.length = length;
		this.created = created;
		this.modified = modified;
		this.handler = h;
		if ( flag )
		{
			Event.counter++;
		}
	}
	
	//-----------------------------------------------------------
	// Public Methods
	//-----------------------------------------------------------
	///////
	// Accessors
	public String getName()
	{
		return name;
	}
	
	public String getPath()
	{
		return path;
	}
	
	public RemoteFileSystem getHandler()
	{
 		return handler;
	}
	
	public int getType()
	{
		return type;
	}
	
	public int getOffset()
	{
		return offset;
	}
	
	public int getLength()
	{
		return length;
	}
	
	@Override
	public String toString()
	{
        // Joins name and path with label pieces, then appends strings[1] for TYPE_ALT or
        // strings[4] plus the offset for any other type. Length, times and handler are not
        // printed.
        return 	  strings[3] + name
            + strings[0] + path
            + strings[2] + ( type == TYPE_ALT ? strings[1] : strings[4] + offset );
	}

	public static boolean debug;

	public long getCreated()
	{
		return created;
	}
	
	public void setCreated(long l) {
		this.created = l;
	}
	
	public long getModified() {
		return modified;
	}

	public void setModified(long l) {
		modified = l;
	} 

    /**
     * Copies the literal into a char array for decodeString. A one-char array first has its char
     * XORed with 56, the same value decodeString uses at index 4.
     */
    private static char[] toXorChars(String string)
    {		
    	char xorChars[] = string.toCharArray();
    	if ( xorChars.length == 1 ) {
    		xorChars[0] ^= 56;
        }
    	return xorChars;
    }
    
    /**
     * XORs each char in place with a mask picked by its index modulo 5, so the masks repeat every
     * five chars. For example, index 7 gives 7 % 5 = 2 and the mask 0x20. The result is interned.
     */
    private static String decodeString(char xorChars[] ){        
        for ( int i = 0, count = xorChars.length; i < count; i++ )
        {
            xorChars[i] ^= ( ( i % 5 ) == 0 ? 0x2f : ( ( i % 5 ) == 1 ? 0x1f : ( ( i % 5 ) == 2 ? 0x20 :
                             ( ( i % 5 ) == 3 ? 0x14 : 0x38 ) ) ) );
        }       
        return new String( xorChars ).intern();
    }
   /**
    * Label pieces for toString, built once at class load.
    */
   private static final String[] strings = {
		decodeString( toXorChars( "" ) ),
		decodeString( toXorChars( "" ) ),
		decodeString( toXorChars( "" ) ),
		decodeString( toXorChars( "" ) ),
		decodeString( toXorChars( "" ) ),
	};
}
