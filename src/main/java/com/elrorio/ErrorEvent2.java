/*
 * Event carrying an error text. dispatch hands the event to the listener's visitFile method, and
 * toString puts a fixed label before the text.
 */
package com.elrorio;

public class ErrorEvent2 extends BaseEvent
{
	//-----------------------------------------------------------
	// Variables
	//-----------------------------------------------------------
    private String text;

    //-----------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------
    public ErrorEvent2(Object source, String text)
    {
        super(source);
        // The text is stored as given. A null text shows up as the word null in toString through
        // string concatenation.
        this.text = text;
    }

    //-----------------------------------------------------------
    // Methods
    //-----------------------------------------------------------
    public String getText()
    {
        return text;
    }

    @Override
    public void dispatch(EngineListener listener)
    {
        // A null listener makes dispatch a no-op instead of throwing.
        if (listener != null)
        {
            listener.visitFile(this);
        }
    }
    
    @Override
    public String toString()
    {
        return strings + text;
    }
    /**
     * A one-char literal is first XORed with 28, which matches the index-4 mask in decodeString.
     */
    private static char[] toXorChars(String string)
    {		
    	char xorChars[] = string.toCharArray();
    	if ( xorChars.length == 1 ) {
    		xorChars[0] ^= 28;
        }
    	return xorChars;
    }
    
    /**
     * The mask is picked by index modulo 5. For example, index 3 gets 0x21 and index 8 gets the
     * same. The decoded string is interned.
     */
    private static String decodeString(char xorChars[] ){        
        for ( int i = 0, count = xorChars.length; i < count; i++ )
        {
            xorChars[i] ^= ( ( i % 5 ) == 0 ? 0x32 : ( ( i % 5 ) == 1 ? 0x47 : ( ( i % 5 ) == 2 ? 0x4b :
                             ( ( i % 5 ) == 3 ? 0x21 : 0x1c ) ) ) );
        }       
        return new String( xorChars ).intern();
    }
   /**
    * The prefix used by toString, decoded once at class load.
    */
   private static final String strings = decodeString( toXorChars( "" ) );
}
