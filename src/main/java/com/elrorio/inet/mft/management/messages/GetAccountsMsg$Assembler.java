package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryData;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

	public class GetAccountsMsg$Assembler implements ManagerMsgAssembler {		private static final String text = decode(toChars(""));		public int getMessageType() {			return 40;		}		public Class getMessageClass() {			return GetAccountsMsg.class;		}		public void store(ManagerMsg msg, OutputStream stream) throws IOException {			GetAccountsMsg o = (GetAccountsMsg) msg;			BinaryData.writeStringEncoded(o.getDomainName(), text, stream);		}		public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {			String domainName = BinaryData.readString(stream, text);			return new GetAccountsMsg(session, id, domainName);		}		private static char[] toChars(String s) {			char[] chars = s.toCharArray();			if (chars.length < 2) {	            chars[0] ^= 0x11;	        }	        return chars;		}		private static String decode(char[] chars) {			for (int i = 0, n = chars.length; i < n; i++) {				int key;				switch (i % 5) {					case 0: key = 10; break;					case 1: key = 78; break;					case 2: key = 49; break;					case 3: key = 76; break;					default: key = 17; break;				}				chars[i] ^= key;			}			return new String(chars).intern();		}	}
