/*
 * Message with type code 9 pairing a non-null path with a non-null SessionInfo of attributes.
 * writeTo writes the superclass header, the path as text, then the attributes through
 * SessionInfo.write. readFrom reads a 32-bit request id first, then the path and the attributes,
 * and sets the id on the new message. accept hands the message to a visitor and returns whatever
 * message the visitor produces.
 */
package com.elrorio.inet;

import com.elrorio.inet.connection.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathAttrsMessage extends Message implements MessageVisitable {
	public PathAttrsMessage(String s, SessionInfo s1) {
		super(9);
		Assert.notNull(s);
		Assert.notNull(s1);
		path = s;
		attrs = s1;
	}

	public String getPath() {
		return path;
	}

	public SessionInfo getAttrs() {
		return attrs;
	}

	@Override
	public void writeTo(OutputStream outputstream) throws IOException {
		super.writeTo(outputstream);
		BinaryData.writeText(path, outputstream);
		attrs.write(outputstream);
	}

	/**
	 * Fails fast on a null visitor; the returned message is the visitor's result, which need not
	 * be this one.
	 */
	public Message accept(MessageVisitor4 messagevisitor) throws IOException {
		Assert.notNull(messagevisitor);
		return messagevisitor.visit(this);
	}

	@Override
	public String toString() {
		StringBuffer stringbuffer = new StringBuffer();
		// strings[1] comes first, then strings[0] before the path and strings[2] before the
		// attributes.
		stringbuffer.append(strings[1]);
		stringbuffer.append(strings[0]).append(path);
		stringbuffer.append(strings[2]).append(attrs);
		return stringbuffer.toString();
	}

	public static Message readFrom(InputStream inputstream) throws IOException {
		// The id is read into a local first; Java then evaluates the constructor arguments left to
		// right, so the stream order is id, path, attributes.
		long l = UInt32.readUInt32Safe(inputstream);
		PathAttrsMessage pathattrsmessage = new PathAttrsMessage(BinaryData.readText(inputstream), SessionInfo.read(inputstream));
		// setRequestId is called after construction because the constructor takes no id.
		pathattrsmessage.setRequestId(l);
		return pathattrsmessage;
	}

	public static final int TYPE_CODE = 9;
	private final String path;
	private final SessionInfo attrs;
	private static final String strings[];

	static {
		String s[] = new String[3];
		s[0] = xorDecode(toXorChars(""));
		s[1] = xorDecode(toXorChars(""));
		s[2] = xorDecode(toXorChars(""));
		strings = s;
	}
	/**
	 * A one-character input is first XORed with 0x40.
	 */
	private static char[] toXorChars(String s) {
		char ac[] = s.toCharArray();
		if (ac.length == 1)
			ac[0] ^= 0x40;
		return ac;
	}
	// XOR-decodes an obfuscated string constant
	private static String xorDecode(char ac[]) {
		// The key repeats every five characters, by index modulo 5, and the output is interned.
		int l = ac.length;
		for (int i = 0; i < l; i++) {
			char c = ac[i];
			int key;
			switch (i % 5) {
				case 0:
					key = 101;
					break;

				case 1:
					key = 110;
					break;

				case 2:
					key = 120;
					break;

				case 3:
					key = 89;
					break;

				default:
					key = 64;
					break;
			}
			ac[i] = (char)(c ^ key);
		}

		return (new String(ac)).intern();
	}
}
