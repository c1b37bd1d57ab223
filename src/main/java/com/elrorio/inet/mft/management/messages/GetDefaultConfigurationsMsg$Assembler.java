package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

	public class GetDefaultConfigurationsMsg$Assembler implements ManagerMsgAssembler {		private static final String text = decode(toChars(""));		public int getMessageType() {			return 21;		}		public Class getMessageClass() {			return GetDefaultConfigurationsMsg.class;		}		public void store(ManagerMsg msg, OutputStream stream) throws IOException {			Assert.areEqual(getMessageClass(), msg.getClass(), text);		}		public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {			return new GetDefaultConfigurationsMsg(session, id);		}		private static char[] toChars(String s) {			char[] chars = s.toCharArray();			if (chars.length < 2) {	            chars[0] ^= '7';	        }	        return chars;		}		private static String decode(char[] chars) {			for (int i = 0, n = chars.length; i < n; i++) {				int key;				switch (i % 5) {					case 0: key = 81; break;					case 1: key = 60; break;					case 2: key = 49; break;					case 3: key = 19; break;					default: key = 55; break;				}				chars[i] ^= key;			}			return new String(chars).intern();		}	}
