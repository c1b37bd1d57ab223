/*
 * Request task that sends an AuthRequestPacket carrying the password and turns a LanguagePrompt
 * reply into a PromptException. onStart registers LanguagePrompt with the channel. execute then
 * sends the request, reads one response and checks it.
 */
package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PromptCommand extends RequestTask {

	public PromptCommand() {}

	public PromptCommand(PromptCommand other) {
		super(other);
	}

	@Override
	public Object clone() {
		return new PromptCommand(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registers LanguagePrompt with the channel, keyed by 60, before execute sends anything.
		channel.register(60, LanguagePrompt.class);
	}

	@Override
	protected void execute() throws Exception {
		TypedPacket rq = buildRequest();
		channel.send(rq);
		TypedPacket rs = readResponse();
		checkResponse(rs);
	}

	@Override
	protected void checkResponse(TypedPacket response) throws ChainedIOException {
		if (response instanceof LanguagePrompt) {
			String message = ((LanguagePrompt) response).getPromt();
			// The prompt text becomes the exception message; any other response goes on to the
			// superclass check.
			throw new PromptException(message);
		}
		super.checkResponse(response);
	}

	private TypedPacket buildRequest() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Body layout is a false boolean, then the password encoded with the encoding field and
		// prefixed by writeBlockChecked with its 32-bit length.
		BooleanCodec.FALSE.writeTo(baos);
		BinaryData.writeBlockChecked(connection.getPassword().getBytes(encoding), baos);
		// The packet is built from the username, the task name, messageName and the body.
		return new AuthRequestPacket(connection.getUsername(), name, messageName, baos.toByteArray());
	}

	/**
	 * XORs each char in place with a key chosen by index mod 5 and interns the result.
	 */
	private static String decodeToString(char[] data) {
		int dataLen = data.length;
		char[] chars = data;
		for (int index = 0; dataLen > index; ++index) {
			chars[index] = (char) (chars[index] ^ switch(index % 5) {
				case 0:
					yield 0xE;
				case 2:
					yield 0x7;
				case 1:
					yield 0xC;
				case 3:
					yield 0x67;
				default:
					yield 0x42;
			});
		}
		return new String(chars).intern();
	}

	/**
	 * Only one-char inputs are changed, by XOR with 0x42, which decodeString also uses at index 4.
	 */
	private static char[] toXorChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length != 1) {
			return chars;
		}
		chars[0] ^= 0x42;
		return chars;
	}

	public static final String messageName = decodeToString(toXorChars(""));
	private static final String encoding = decodeToString(toXorChars(""));

}
