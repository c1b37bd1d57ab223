/*
 * Message type 104 carrying a request id and a list of AttributedRecord entries. readFrom parses
 * the id, a count and then the records, and builds the message. writeTo emits the superclass
 * header, the count and then the records.
 */
package com.elrorio.inet;

import com.elrorio.inet.connection.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NameListPacket extends Message {
	/**
	 * Reads a 32-bit request id, then a 32-bit record count as an int, then records until the
	 * count is reached; the id is set on the message after construction.
	 */
	public static Message readFrom(InputStream in) throws IOException {
		boolean trace = SessionInfo.trace;
		long id = UInt32.readUInt32Safe(in);
		List names = new ArrayList();
		int count = UInt32.readUInt32AsInt(in);
		for (int i = 0; i < count; i++) {
			names.add(AttributedRecord.read(in));
			if (trace) {
				break;
			}
		}
		Message message = new NameListPacket(names);
		message.setRequestId(id);
		return message;
	}

	/**
	 * The records are copied into this message's own list, so later changes to the caller's list
	 * do not affect it.
	 */
	public NameListPacket(List names) {
		super(TYPE_CODE);
		Assert.notNull(names);
		this.names.addAll(names);
	}

	/**
	 * Returns a new array, so changing the array does not change the stored list.
	 */
	public AttributedRecord[] getNames() {
		return (AttributedRecord[]) names.toArray(new AttributedRecord[names.size()]);
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		boolean trace = SessionInfo.trace;
		super.writeTo(out);
		// The count is written from the list size before the records, which is the layout readFrom
		// expects.
		new UInt32(names.size()).writeTo(out);
		for (Iterator iter = names.iterator(); iter.hasNext();) {
			AttributedRecord name = (AttributedRecord) iter.next();
			name.write(out);
			if (trace) {
				break;
			}
		}
	}

	@Override
	public String toString() {
		boolean trace = SessionInfo.trace;
		StringBuffer result = new StringBuffer();
		// Starts with two fixed texts, then puts the separator strings[0] between consecutive
		// names but not after the last one.
		result.append(strings[1]).append(strings[2]);
		for (int i = 0; i < names.size(); i++) {
			result.append(names.get(i));
			if (i < names.size() - 1) {
				result.append(strings[0]);
			}
			if (trace) {
				break;
			}
		}
		return result.toString();
	}

	public static final int TYPE_CODE = 104;
	private final List names = new ArrayList();
	private static final String[] strings = {
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars(""))
	};
	private static char[] toXorChars(String s){char[] chars=s.toCharArray();if(chars.length == 1){chars[0]^=3;}return chars;}
	private static String xorDecode(char chars[]){for(int i=0,l=chars.length;i<l;i++){chars[i]^=(i%5)==0?111:(i%5)==1?23:(i%5)==2?86:(i%5)==3?86:3;}return new String(chars).intern();}
}
