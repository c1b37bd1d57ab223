/*
 * Writes and parses the header through a StringBuffer and split, with the length before the name.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the single-line header that announces a file by its
 * length and name.
 */
public final class UploadRequestCodec extends BaseMessageCodec {
	private static final byte COMMAND_CODE = 67;
	private static final String encoding;
	private static final String COMMAND_NAME;

	@Override
	public byte getId() {
		return COMMAND_CODE;
	}

	@Override
	public Class getMessageClass() {
		return ResourceRef.class;
	}

	@Override
	public void write(FileJob job, OutputStream out) throws IOException {
		boolean previous = singleLine;
		checkType(job);

		StringBuffer buffer = new StringBuffer();
		// The line is 'C', the command name, a space, the length, a space, the name and a newline,
		// and it is encoded with the static charset.
		buffer.append('C').append(COMMAND_NAME).append(" ").append(((ResourceRef) job).getLength()).append(" ").append(((ResourceRef) job).getName()).append('\n');
		out.write(buffer.toString().getBytes(encoding));
		if (Event.counter != 0) {
			singleLine = !previous;
		}
	}

	@Override
	public FileJob read(InputStream in) throws IOException {
		// The limit of 3 parts keeps spaces inside the name: a line "X 12 a b" gives ["X", "12",
		// "a b"] and so ResourceRef("a b", 12). The first part is ignored. Fewer than three parts
		// throws ArrayIndexOutOfBoundsException, and a non-numeric length throws
		// NumberFormatException.
		String[] inStrings = readLine(in).split(" ", 3);
		return new ResourceRef(inStrings[2], Long.parseLong(inStrings[1]));
	}

	static {
		// Both final fields are set in this static initializer before any codec method can run.
		encoding = xorDecode(toXorChars(""));
		COMMAND_NAME = xorDecode(toXorChars(""));
	}
	private static char[] toXorChars(String s){char[] chars=s.toCharArray();if(chars.length == 1){chars[0]^=98;}return chars;}
	private static String xorDecode(char chars[]){for(int i=0,l=chars.length;i<l;i++){chars[i]^=(i%5)==0?19:(i%5)==1?102:(i%5)==2?94:(i%5)==3?102:98;}return new String(chars).intern();}
}
