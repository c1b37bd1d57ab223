/*
 * Immutable record of a user, a host and a size. User and host are slash-normalized by PathUtils
 * on construction, and toString joins labels with the three values.
 */
package com.elrorio;

public class SessionInfo
{
    private String         user;
    private String         host;
    private long           size;
    
    public SessionInfo( String user, String host, long size )
    {
        // Normalized once here, so the getters return the stored form without further work.
        this.user = PathUtils.normalizeSlashes( user );
        this.host = PathUtils.normalizeSlashes( host );
        this.size = size;
    }
    
    public String getUser()
    {
        return user;
    }
    
    public String getHost()
    {
        return host;
    }
    
    public long getSize()
    {
        return size;
    }
    
    @Override
    public String toString()
    {
        // The output order is strings[1], user, strings[0], host, strings[2], size. The array
        // indexes do not follow the printed order.
        return strings[1] + this.user + strings[0] + this.host + strings[2] + this.size;
    }
    /**
     * A one-char literal is first XORed with 59.
     */
    private static char[] toXorChars(String string)
    {		
    	char xorChars[] = string.toCharArray();
    	if ( xorChars.length == 1 ) {
    		xorChars[0] ^= 59;
        }
    	return xorChars;
    }
    
    /**
     * The mask is picked by index modulo 5. For example, index 4 gets 0x3b. The result is
     * interned.
     */
    private static String decodeString(char xorChars[] ){        
        for ( int i = 0, count = xorChars.length; i < count; i++ )
        {
            xorChars[i] ^= ( ( i % 5 ) == 0 ? 0x41 : ( ( i % 5 ) == 1 ? 0x5e : ( ( i % 5 ) == 2 ? 0x7c :
                             ( ( i % 5 ) == 3 ? 0x55 : 0x3b ) ) ) );
        }       
        return new String( xorChars ).intern();
    }
    private static final String[] strings = {
    	decodeString( toXorChars( "" ) ),
    	decodeString( toXorChars( "" ) ),
    	decodeString( toXorChars( "" ) ),
    };
}
