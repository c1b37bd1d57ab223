/*
 * Event carrying a raw byte array and routed to a PayloadHandler's onPayloadEvent. It keeps the
 * caller's array as passed: nothing is copied on the way in or out, and a null payload is
 * accepted.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class PayloadEvent extends IdentifiedEvent {
	
	private final byte payload[];
	private static final String LABELS[] = new String[] {
		fromXorChars( toXorChars("") ), fromXorChars( toXorChars("") )
																 };

	public PayloadEvent(Session session, byte payload[]) {
		super(session);
		// Stores the caller's reference, so later changes to that array are visible through
		// getPayload.
		this.payload = payload;
	}

	public byte[] getPayload() {
		return payload;
	}
	
	@Override
	public String getName() {
		return LABELS[1];
	}

	@Override
	protected void accept(EventHandler handler) {
		((PayloadHandler) handler).onPayloadEvent(this);
	}
	
	@Override
	public String getParametersString() {
		// Reports the inherited sequenceNumber rather than the payload, so large payloads do not
		// end up in the parameter text.
		return LABELS[0] + sequenceNumber;
	}
	
    /**
     * Only a one-character source is changed, by XOR with a fixed constant.
     */
    private static char[] toXorChars( String source ) {
        char[] xorChars = source.toCharArray();
        if(xorChars.length == 1)
            xorChars[0] ^= '}';

        return xorChars;
    }

    /**
     * XORs each char with one of five constants cycling by index mod 5, then interns the string.
     */
    private static String fromXorChars( char[] chars ) {
    	int i = 0;
    	for(int n = chars.length; n > i; i++) {
    		char c = chars[i];
            int j;
            switch(i % 5) {    			
            case 0:
            	j = 88;
            	break;
            case 1:
            	j = 80;
            	break;
            case 2:
            	j = '-';
            	break;
            case 3:
            	j = '\020';
            	break;
            default:
            	j = 125;
            	break;
            }
    		chars[i] = (char)( c ^ j );
    	}
    	return new String( chars ).intern();
    }

}
