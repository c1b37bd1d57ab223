package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryData;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

	public class GetDirectoryMonitorsMsg$Assembler implements ManagerMsgAssembler {		private final static String text = decode(toChars(""));		public int getMessageType() {			return 151;		}		public Class getMessageClass() {			return GetDirectoryMonitorsMsg.class;		}		public void store(ManagerMsg msg, OutputStream stream) throws IOException {			GetDirectoryMonitorsMsg o = (GetDirectoryMonitorsMsg) msg;			BinaryData.writeStringEncoded(o.getDomainName(), text, stream);		}		public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {			String domainName = BinaryData.readString(stream, text);			return new GetDirectoryMonitorsMsg(session, id, domainName);		}		private static char[] toChars(String s) {			char[] chars = s.toCharArray();			if (chars.length < 2) {	            chars[0] ^= '>';	        }	        return chars;		}		private static String decode(char[] chars) {			for (int i = 0, n = chars.length; i < n; i++) {				int key;				switch (i % 5) {					case 0: key = 78; break;					case 1: key = 10; break;					case 2: key = 108; break;					case 3: key = 103; break;					default: key = 62; break;				}				chars[i] ^= key;			}			return new String(chars).intern();		}	}
