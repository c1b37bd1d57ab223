/*
 * Command carrying one non-negative int, routed to an IntValueHandler. Its name and parameter
 * prefix come from a label table that is built when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class IntValueEvent extends Command {
	
	private final int value;
	private static final String LABELS[] = new String[] { 
	fromXorChars( toXorChars("") ), fromXorChars( toXorChars("") ), fromXorChars( toXorChars("") )
								  };

	public IntValueEvent(Session session, int value) {
		super(session);
		// Rejects negatives at construction, so getValue is always at least 0; for -4 the
		// assertion message is LABELS[1] followed by "-4".
		Assert.greaterOrEqual(value, 0L, LABELS[1] + value);
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	@Override
	public String getName() {
		return LABELS[2];
	}
	
	@Override
	public String getParametersString() {
		// For value 25 this yields LABELS[0] + "25".
		return LABELS[0] + value;
	}
	
	@Override
	protected void accept(EventHandler handler) {
		((IntValueHandler)handler).handle(this);
	}
	
    /**
     * Only a one-character source is altered, by XOR with a fixed constant.
     */
    private static char[] toXorChars( String source ) {
        char[] xorChars = source.toCharArray();
        if(xorChars.length == 1)
            xorChars[0] ^= 0x1c;

        return xorChars;
    }

    /**
     * Each char is XORed with a constant chosen by index mod 5, so the five constants repeat every
     * five chars; the result is interned.
     */
    private static String fromXorChars( char[] chars ) {
    	int i = 0;
    	for(int n = chars.length; n > i; i++) {
    		char c = chars[i];
            int j;
            switch(i % 5) {    			
            case 0:
            	j = '^';
            	break;
            case 1:
            	j = 'M';
            	break;
            case 2:
            	j = 'V';
            	break;
            case 3:
            	j = '\177';
            	break;
            default:
            	j = 28;
            	break;
            }
    		chars[i] = (char)( c ^ j );
    	}
    	return new String( chars ).intern();
    }

}
