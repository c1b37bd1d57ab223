package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

	public class GetDBDriversMsg$Assembler implements ManagerMsgAssembler {		private static final String text = decode(toChars(""));		public int getMessageType() {			return 18;		}		public Class getMessageClass() {			return GetDBDriversMsg.class;		}		public void store(ManagerMsg msg, OutputStream stream) throws IOException {			Assert.areEqual(getMessageClass(), msg.getClass(), text);		}		public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {			return new GetDBDriversMsg(session, id);		}		private static char[] toChars(String s) {			char[] chars = s.toCharArray();			if (chars.length < 2) {	            chars[0] ^= '[';	        }	        return chars;		}		private static String decode(char[] chars) {			for (int i = 0, n = chars.length; i < n; i++) {				int key;				switch (i % 5) {					case 0: key = 30; break;					case 1: key = 69; break;					case 2: key = 98; break;					case 3: key = 43; break;					default: key = 91; break;				}				chars[i] ^= key;			}			return new String(chars).intern();		}	}
