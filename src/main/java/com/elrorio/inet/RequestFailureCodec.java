/*
 * Maps message id 82 to a command with an empty body: write only checks the command's class, and
 * read builds a new command without consuming any bytes from the stream.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the answer that a global request failed (message 82): the {@link SimpleCommand3},
 * which has no fields.
 */
public final class RequestFailureCodec implements MessageCodecSpec {
	public int getMessageId() {
		return 82;
	}

	public Class[] getMessageClasses() {
		return new Class[]{SimpleCommand3.class};
	}

	public void write(CommandBase command, OutputStream out) throws IOException {
		// Asserts the command is exactly SimpleCommand3, with strings as the message; nothing is
		// written to out.
		Assert.areEqual(command.getClass(), SimpleCommand3.class, strings);
	}

	/**
	 * Reads nothing from in and binds the new command to the given session.
	 */
	public CommandBase read(Session session, InputStream in) throws IOException {
		return new SimpleCommand3(session);
	}

	private static final String strings = xorDecode(toXorChars(""));
	private static char[] toXorChars(String s){char[] chars=s.toCharArray();if(chars.length == 1){chars[0]^=101;}return chars;}
	private static String xorDecode(char chars[]){for(int i=0,l=chars.length;i<l;i++){chars[i]^=(i%5)==0?18:(i%5)==1?101:(i%5)==2?10:(i%5)==3?38:101;}return new String(chars).intern();}
}
