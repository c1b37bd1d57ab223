/*
 * Checked exception whose message is a fixed label followed by the detail text. getDetail returns
 * the detail alone, without the label.
 */
package com.elrorio;

public class ServerException extends Exception
{
	//-----------------------------------------------------------
	// Variables
	//-----------------------------------------------------------
    private String detail;
	public static int instances;

    //-----------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------
    public ServerException( String detail )
    {
        // The label is a static final field set during class initialization, so it is ready before
        // any constructor runs.
        super( strings + detail );
        this.detail = detail;
    }
    
    //-----------------------------------------------------------
    // Accessors
    //-----------------------------------------------------------
    public String getDetail()
    {
        return detail;
    }
    /**
     * A one-char literal is first XORed with 80.
     */
    private static char[] toXorChars(String string)
    {		
    	char xorChars[] = string.toCharArray();
    	if ( xorChars.length == 1 ) {
    		xorChars[0] ^= 80;
        }
    	return xorChars;
    }
    
    /**
     * The mask is picked by index modulo 5. For example, index 2 gets 0x42 and index 5 wraps back
     * to 0x1c. The result is interned.
     */
    private static String decodeString(char xorChars[] ){        
        for ( int i = 0, count = xorChars.length; i < count; i++ )
        {
            xorChars[i] ^= ( ( i % 5 ) == 0 ? 0x1c : ( ( i % 5 ) == 1 ? 0x73 : ( ( i % 5 ) == 2 ? 0x42 :
                             ( ( i % 5 ) == 3 ? 0x1b : 0x50 ) ) ) );
        }       
        return new String( xorChars ).intern();
    }
   /**
    * Built once when the class loads, from the two helpers above.
    */
   private static final String strings = decodeString( toXorChars( "" ) );
}
