/*
 * Command whose name and value are both supplied by the caller rather than taken from a fixed
 * label. Its handler receives it through onSyntaxError on a SyntaxErrorHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NamedValueEvent2 extends Command {
	
	private final String name;
	private final String value;
	private static final String PARAM_LABEL = fromXorChars( toXorChars("") );
	
	/**
	 * Both arguments must be non-null; the assertions fail on null before the fields are set.
	 */
	public NamedValueEvent2(Session session, String valueName, String value) {
		super(session);
		Assert.notNull(valueName);
		name = valueName;
		Assert.notNull(value);
		this.value = value;
	}

	public String getValue() {
		return value;
	}
	
	/**
	 * Returns the name given at construction, so two instances can report different names.
	 */
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public String getParametersString() {
		// Only the value appears in the parameter text, after PARAM_LABEL; the name is not
		// included.
		return PARAM_LABEL + value;
	}
	
	@Override
	protected void accept(EventHandler handler) {
		((SyntaxErrorHandler) handler).onSyntaxError(this);
	}
	
    private static char[] toXorChars( String source ) {
        char[] xorChars = source.toCharArray();
        if(xorChars.length == 1)
            xorChars[0] ^= '@';

        return xorChars;
    }

    /**
     * Each char is XORed with a constant chosen by its index mod 5, and the result is interned.
     */
    private static String fromXorChars( char[] chars ) {
    	int i = 0;
    	for(int n = chars.length; n > i; i++) {
    		char c = chars[i];
            int j;
            switch(i % 5) {    			
            case 0:
            	j = '}';
            	break;
            case 1:
            	j = '#';
            	break;
            case 2:
            	j = '\t';
            	break;
            case 3:
            	j = '[';
            	break;
            default:
            	j = 64;
            	break;
            }
    		chars[i] = (char)( c ^ j );
    	}
    	return new String( chars ).intern();
    }

}
