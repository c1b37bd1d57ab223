/*
 * Codec for a token message whose wire form is only its name. write emits the name, and read
 * accepts a name that matches it ignoring case.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Handles encoding and decoding of the token message
 */
public final class TokenMessageCodec implements Codec2 {
	/**
	 * 0 is the text passed to CodecIo with the name; 1 is the type-check message; 2 is the command
	 * name; 3 is the help text.
	 */
	private static final String[] strings = {
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
	};

	public String getName() {
		return strings[2];
	}

	public Class getCommandClass() {
		return TokenMessage.class;
	}

	public String getHelp() {
		return strings[3];
	}

	public boolean isFeature() {
		return true;
	}

	public void write(Command command, OutputStream out) throws IOException {
		// Requires exactly TokenMessage before anything is written.
		Assert.areEqual(command.getClass(), getCommandClass(), strings[1]);
		CodecIo.writeString(getName(), strings[0], false, false, out);
	}

	public Command read(Session session, InputStream in) throws IOException {
		// The name is compared ignoring case; a different name returns null instead of a command.
		String name = CodecIo.readString(in, false, strings[0]);
		if (!name.equalsIgnoreCase(getName())) {
			return null;
		}
		return new TokenMessage(session);
	}

	private static char[] toXorChars(String s){char[] chars=s.toCharArray();if(chars.length == 1){chars[0]^=98;}return chars;}
	private static String xorDecode(char chars[]){for(int i=0,l=chars.length;i<l;i++){chars[i]^=(i%5)==0?31:(i%5)==1?57:(i%5)==2?93:(i%5)==3?14:98;}return new String(chars).intern();}
}
