/*
 * Immutable wrapper for an int code. toString is a fixed label followed by the value in decimal.
 */
package com.elrorio;

public class ResponseCode
{
	//-----------------------------------------------------------
	// Variables
	//-----------------------------------------------------------
    private int value;

    //-----------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------
    public ResponseCode(int value)
    {
        // Any int is accepted, including zero and negatives. No range is checked.
        this.value = value;
    }

    //-----------------------------------------------------------
    // Accessors
    //-----------------------------------------------------------
    public int getValue()
    {
        return value;
    }
    
    //-----------------------------------------------------------
    // toString
    //-----------------------------------------------------------
    @Override
    public String toString()
    {
        // For example, a value of 42 prints as the label followed by the digits 42.
        return strings + this.value;
    }
    /**
     * A one-char literal is first XORed with 78, the same value as decodeString's index-4 mask.
     */
    private static char[] toXorChars(String string)
    {		
    	char xorChars[] = string.toCharArray();
    	if ( xorChars.length == 1 ) {
    		xorChars[0] ^= 78;
        }
    	return xorChars;
    }
    
    /**
     * The mask is picked by index modulo 5. For example, index 1 and index 6 both get 0x72. The
     * result is interned, so equal decoded labels share one instance.
     */
    private static String decodeString(char xorChars[] ){        
        for ( int i = 0, count = xorChars.length; i < count; i++ )
        {
            xorChars[i] ^= ( ( i % 5 ) == 0 ? 0x40 : ( ( i % 5 ) == 1 ? 0x72 : ( ( i % 5 ) == 2 ? 0x61 :
                             ( ( i % 5 ) == 3 ? 0x0f : 0x4e ) ) ) );
        }       
        return new String( xorChars ).intern();
    }
    /**
     * Decoded once, when the class is initialized.
     */
    private static final String strings = decodeString( toXorChars( "" ) );
}
