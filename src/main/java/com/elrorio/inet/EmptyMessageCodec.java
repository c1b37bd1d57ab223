/*
 * Codec for a command with no arguments, where the command name is its whole wire form. `write`
 * refuses any message whose class is not exactly `NoArgCommand` and writes only the name token.
 * `read` reads one token and builds a `NoArgCommand` when it matches the name, ignoring case.
 * `write` and `read` pass the same label string to `CodecIo`, so the two stay in step. The name
 * and help text come from the label table built when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyMessageCodec
		implements Codec2
{
	// fields ------------------------------------------------
	private static final String[] encodedStrings = {
			//0
			decodeString(prepareKey("")),
			//1
			decodeString(prepareKey("")),
			//2
			decodeString(prepareKey("")),
			//3
			decodeString(prepareKey(""))};


	// operations --------------------------------------------
	public String getName()
	{
		return encodedStrings[2];
	}
	
	public Class getCommandClass()
	{
		return NoArgCommand.class;
	}
	
	public String getHelp()
	{
		return encodedStrings[3];
	}
	
	public boolean isFeature()
	{
		// Reported as a plain command, not a feature.
		return false;
	}
	
	public void write( Command message, OutputStream out )
			throws IOException
	{
		// Exact class match, so a subclass of `NoArgCommand` fails the assertion as well.
		Assert.areEqual(
			message.getClass(),
			getCommandClass(),
			encodedStrings[1] );
		
		// Only the name is written; both false flags are the same in every call this codec makes
		// for a name token.
		CodecIo.writeToken( getName(), encodedStrings[0], false, false, out );
	}
	
	public Command read( Session session, InputStream in )
			throws IOException
	{
		String typeName =
			CodecIo.readToken( in, false, encodedStrings[0] );
		
		// Case is ignored, so the name in upper or lower case gives the same command.
		if( typeName.equalsIgnoreCase( getName() ) )
			return new NoArgCommand( session );
		
		// Null tells the caller that this codec did not recognise the token.
		return null;
	}

	// helpers -----------------------------------------------
	private static char[] prepareKey(String candidate)
	{
		char[] key = candidate.toCharArray();
		// Changes one-character input only; other input keeps its chars for `decodeString`.
		if(key.length == 1)
			key[0] = (char)((int)key[0] ^ 123);
		return key;
	}

	private static String decodeString(char[] chars)
	{
		// XORs chars in place with five values that cycle by index modulo 5, then returns the
		// interned string.
		for(int i = 0, length = chars.length; i < length; i++)
		{
			int intKey;
			switch(i % 5)
			{
			case 0:
				intKey = 23;
				break;

			case 1:
				intKey = 60;
				break;

			case 2:
				intKey = 93;
				break;

			case 3:
				intKey = 20;
				break;

			default:
				intKey = 123;
				break;
			}
			char key = (char)intKey;
			chars[i] = (char)(chars[i] ^ key);
		}
		String result = new String(chars);
		return result.intern();
	}

}
