/*
 * Codec that writes a ValueCommand as two tokens, its name and then its value, and reads such a
 * pair back. Both directions go through CodecIo with the same delimiter label.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ValueEventCodec implements Codec2
{
	private static final String LABELS[] = new String[] { 
		fromXorChars( toXorChars("") ), fromXorChars( toXorChars("") ), fromXorChars( toXorChars("") )
								  };


	public String getName() {
		return LABELS[1];
	}

	public Class getCommandClass() {
		return ValueCommand.class;
	}

	public String getHelp() {
		return LABELS[2];
	}

	/**
	 * Always false; this codec does not report itself as a feature.
	 */
	public boolean isFeature() {
		return false;
	}

	public void write(Command value, OutputStream output) throws IOException {
		ValueCommand v = (ValueCommand)value;
		// Both tokens use LABELS[0]; only the value token passes true as the last flag.
		CodecIo.writeToken( getName(), LABELS[0], false, false, output );
		CodecIo.writeToken( v.getValue(), LABELS[0], false, true, output );
	}

	public Command read(Session session, InputStream input) throws IOException {
		// Tag matching ignores case, so any capitalisation of the name is accepted. On a mismatch,
		// null is returned after the first token has already been read from the input.
		String tag = CodecIo.readToken(input, false, LABELS[0]);
		if ( tag.equalsIgnoreCase( getName() ) ) {
			String body = CodecIo.readToken( input, true, LABELS[0] );
			return new ValueCommand( session, body );
		}
		else {
			return null;
		}
	}
	
    private static char[] toXorChars( String source ) {
        char[] xorChars = source.toCharArray();
        if(xorChars.length == 1)
            xorChars[0] ^= 'h';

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
            	j = 7;
            	break;
            case 1:
            	j = 'L';
            	break;
            case 2:
            	j = '*';
            	break;
            case 3:
            	j = '\t';
            	break;
            default:
            	j = 104;
            	break;
            }
    		chars[i] = (char)( c ^ j );
    	}
    	return new String( chars ).intern();
    }

}
