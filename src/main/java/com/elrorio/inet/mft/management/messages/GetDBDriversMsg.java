package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class GetDBDriversMsg extends ManagerMsg {

	private static final String[] names = {decode(toChars("")), decode(toChars(""))};

	public static GetDBDriversMsg createOutgoing(Session session) {
		return new GetDBDriversMsg(session, new GetIdRequest(session).fire().getId());
	}

	public GetDBDriversMsg(Session session, long id) {
		super(session, id);
	}

	@Override
	public String getName() {
		return names[0];
	}

	@Override
	public String getParametersString() {
		return names[1] + id;
	}

	@Override
	protected void accept(EventHandler handler) {
		((GetDBDriversMsg$Handler) handler).handle(this);
	}

	// XOR-decodes the obfuscated string constants
	private static char[] toChars(String s) {		char[] chars = s.toCharArray();		if (chars.length < 2) {            chars[0] ^= 'b';        }        return chars;	}	private static String decode(char[] chars) {		for (int i = 0, n = chars.length; i < n; i++) {			int key;			switch (i % 5) {				case 0: key = 105; break;				case 1: key = 47; break;				case 2: key = 68; break;				case 3: key = 118; break;				default: key = 98; break;			}			chars[i] ^= key;		}		return new String(chars).intern();	}}
