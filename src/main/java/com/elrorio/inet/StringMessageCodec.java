/*
 * Codec for a named command followed by one text argument. `write` emits the name token and then
 * the text. `read` takes the name, compares it to `getName()` ignoring case, and reads the text
 * only when the name matches. The boolean passed to `CodecIo` differs between the two tokens, and
 * `read` mirrors `write` for each one. All tokens share the same label string.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringMessageCodec
		implements Codec2
{
	// fields --------------------------------------------------------
	private static final String[] encodedStrings = {
			//0
			decodeString(prepareKey("")),
			//1
			decodeString(prepareKey("")),
			//2
			decodeString(prepareKey(""))};


	// operations ----------------------------------------------------
	public String getName()
	{
		return encodedStrings[0];
	}
	
	public Class getCommandClass()
	{
		return StringMessage.class;
	}
	
	public String getHelp()
	{
		return encodedStrings[1];
	}
	
	public boolean isFeature()
	{
		// Reported as a plain command, not a feature.
		return false;
	}
	
	public void write( Command message, OutputStream out )
			throws IOException
	{
		// The cast throws `ClassCastException` for any message that is not a `StringMessage`.
		StringMessage m = (StringMessage) message;
		
		CodecIo.writeToken( getName(), encodedStrings[2], false, false, out );
		// The final true, unlike the name token's false, marks the text token; `read` passes true
		// for the same token.
		CodecIo.writeToken( m.getText(), encodedStrings[2], false, true, out);
	}
	
	public Command read( Session session, InputStream in )
			throws IOException
	{
		String name =
			CodecIo.readToken( in, false, encodedStrings[2] );
		
		// The text is read only after the name matches; on a mismatch nothing more is read and
		// null is returned.
		if( name.equalsIgnoreCase( getName() ) )
		{
			String str =
				CodecIo.readToken( in, true, encodedStrings[2] );
			
			return new StringMessage( session, str );
		}
		
		return null;
	}

	// helpers -------------------------------------------------------
	private static char[] prepareKey(String candidate)
	{
		char[] key = candidate.toCharArray();
		// Only one-character input is changed here.
		if(key.length == 1)
			key[0] = (char)((int)key[0] ^ 43);
		return key;
	}

	private static String decodeString(char[] chars)
	{
		// Each char is XORed in place with one of five keys chosen by index modulo 5, and the
		// interned string is returned.
		for(int i = 0, length = chars.length; i < length; i++)
		{
			int intKey;
			switch(i % 5)
			{
			case 0:
				intKey = 52;
				break;

			case 1:
				intKey = 42;
				break;

			case 2:
				intKey = 95;
				break;

			case 3:
				intKey = 70;
				break;

			default:
				intKey = 43;
				break;
			}
			char key = (char)intKey;
			chars[i] = (char)(chars[i] ^ key);
		}
		String result = new String(chars);
		return result.intern();
	}

}
