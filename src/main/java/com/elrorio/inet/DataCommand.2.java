package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class DataCommand extends CommandBase {

	public DataCommand(Session session, long position, byte[] data) {
		super(session);
		this.position = position;
		Assert.notNull(data);
		this.data = data;
	}

	public long getPosition() {
		return position;
	}

	public byte[] getData() {
		return data;
	}

	@Override
	public String getName() {
		return labels[5];
	}

	@Override
	public String getParametersString() {
		return labels[0] + channelId + labels[4] + position + labels[3] + data.length + labels[1] + HexFormat.formatData(data, 0, displayLength(data.length)) + labels[2];
	}

	@Override
	protected void accept(EventHandler handler) {
		((DataCommandHandler) handler).onDataCommand(this);
	}

	private static String decodeString(char[] data) {
		int dataLen = data.length;
		char[] chars = data;
		for (int index = 0; dataLen > index; ++index) {
			chars[index] = (char) (chars[index] ^ switch(index % 5) {
				case 0:
					yield 0x45;
				case 2:
					yield 0x5D;
				case 3:
					yield 0x58;
				case 1:
					yield 0x10;
				default:
					yield 0xB;
			});
		}
		return new String(chars).intern();
	}

	private static char[] decodeChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length != 1) {
			return chars;
		}
		chars[0] ^= 0xB;
		return chars;
	}

	private final long position;
	private final byte[] data;
	private static final String[] labels = {
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))
	};
}
