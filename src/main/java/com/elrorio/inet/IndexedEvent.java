/*
 * Data command that carries a command id and an index and is routed to an IndexedHandler. Its name
 * and parameter text come from a fixed label table that is built once when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public class IndexedEvent extends AbstractDataCommand {
	
	public static final int CODE_0 = 0;
	public static final int CODE_1 = 1;
	public static final int CODE_2 = 2;
	public static final int CODE_3 = 3;
	public static final int CODE_4 = 4;
	public static final int CODE_5 = 5;
	public static final int CODE_6 = 6;
	public static final int CODE_7 = 7;
	public static final int CODE_8 = 8;
	private final int index;
	/**
	 * Entry 2 is the command name; entries 0 and 1 are the prefixes placed before the id and the
	 * index in getParametersString.
	 */
	private static final String LABELS[] = new String[] { 
	fromXorChars( toXorChars("") ), fromXorChars( toXorChars("") ), fromXorChars( toXorChars("") )
								  };

	public IndexedEvent(Session session, long commandId, int index) {
		super(session, commandId);
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
	
	@Override
	public String getName() {
		return LABELS[2];
	}

	@Override
	public String getParametersString() {
		// With id 12 and index 3 the result is LABELS[0] + "12" + LABELS[1] + "3".
		return LABELS[0] + id + LABELS[1] + index;
	}

	@Override
	protected void accept(EventHandler handler) {
		((IndexedHandler)handler).handle(this);
	}
	
    /**
     * Returns the characters of source; a one-character source has that char XORed with a fixed
     * constant.
     */
    private static char[] toXorChars( String source ) {
        char[] xorChars = source.toCharArray();
        if(xorChars.length == 1)
            xorChars[0] ^= 0x1e;

        return xorChars;
    }

    /**
     * XORs each char in place with one of five constants cycling by index mod 5, then interns the
     * result.
     */
    private static String fromXorChars( char[] chars ) {
    	int i = 0;
    	for(int n = chars.length; n > i; i++) {
    		char c = chars[i];
            int j;
            switch(i % 5) {    			
            case 0:
            	j = 25;
            	break;
            case 1:
            	j = '^';
            	break;
            case 2:
            	j = '5';
            	break;
            case 3:
            	j = 80;
            	break;
            default:
            	j = 30;
            	break;
            }
    		chars[i] = (char)( c ^ j );
    	}
    	return new String( chars ).intern();
    }

}
