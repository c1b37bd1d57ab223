/*
 * Command carrying a label and optional lower and upper bounds, routed to a RangeHandler. The
 * constructor validates the label and whichever bounds are present, and getParametersString prints
 * all three.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class RangeEvent extends Command {
	
	private final String name;
	private final Long minimum;
	private final Long maximum;
	private static final String LABELS[] = new String[] {
		fromXorChars( toXorChars("") ), fromXorChars( toXorChars("") ), fromXorChars( toXorChars("") ), fromXorChars( toXorChars("") ),
		fromXorChars( toXorChars("") )
																 };

	/**
	 * Either bound may be null. A present minimum must lie in 0..maximum inclusive, and a present
	 * maximum must be at least 0. For example, minimum 5 with maximum 10 passes, but minimum 12
	 * with maximum 10 fails the first assertion.
	 */
	public RangeEvent(Session session, String label, Long minimum, Long maximum) {
		super(session);
		// The label must pass Assert.isValidString; it is stored as the name field but exposed
		// through getLabel.
		Assert.isValidString(label);
		name = label;
		if (minimum != null)
			Assert.inRangeInclusive(minimum, 0L, maximum, LABELS[4]);
		
		if (maximum != null)
			Assert.greaterOrEqual(maximum, 0L, LABELS[4]);
		
		this.minimum = minimum;
		this.maximum = maximum;
	}
	
	public String getLabel() {
		return name;
	}
	
	public Long getMinimum() {
		return minimum;
	}
	
	public Long getMaximum() {
		return maximum;
	}
	
	@Override
	public String getName() {
		return LABELS[3];
	}
	
	@Override
	public String getParametersString() {
		// Java string concatenation prints a missing bound as "null", e.g. minimum 5 with no
		// maximum gives LABELS[1] + label + LABELS[0] + "5" + LABELS[2] + "null".
		return LABELS[1] + name + LABELS[0] + minimum + LABELS[2] + maximum;
	}
	
	@Override
	protected void accept(EventHandler handler) {
		((RangeHandler)handler).handle(this);
	}
	
    private static char[] toXorChars( String source ) {
        char[] xorChars = source.toCharArray();
        if(xorChars.length == 1)
            xorChars[0] ^= 'Y';

        return xorChars;
    }

    /**
     * XORs each char in place with one of five constants cycling by index mod 5 and interns the
     * result.
     */
    private static String fromXorChars( char[] chars ) {
    	int i = 0;
    	for(int n = chars.length; n > i; i++) {
    		char c = chars[i];
            int j;
            switch(i % 5) {    			
            case 0:
            	j = 'u';
            	break;
            case 1:
            	j = 'G';
            	break;
            case 2:
            	j = '_';
            	break;
            case 3:
            	j = '\026';
            	break;
            default:
            	j = 89;
            	break;
            }
    		chars[i] = (char)( c ^ j );
    	}
    	return new String( chars ).intern();
    }

}
