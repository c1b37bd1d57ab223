package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.BinaryData;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetSyslogServiceMsg$Assembler
implements ManagerMsgAssembler {

	private static final String domainKey;

	public int getMessageType() {
		return 200;
	}

	public Class getMessageClass() {
		return SetSyslogServiceMsg.class;
	}

	@Override
	public void store(ManagerMsg message, OutputStream output) throws IOException {
		SetSyslogServiceMsg ssrm = (SetSyslogServiceMsg) message;
		BinaryData.writeStringEncoded(ssrm.getDomainName(), domainKey, output);
		XmlObjectAssembler.store(ssrm.getDescriptor(), output);
	}

	@Override
	public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
		String domainName = BinaryData.readString(input, domainKey);
		ServiceDescriptor descriptor = (ServiceDescriptor)XmlObjectAssembler.restore(input);
		return new SetSyslogServiceMsg(session, id, domainName, descriptor);
	}

	private static char[] toCharBuffer(String str) {
		char[] res = str.toCharArray();
		if (res.length < 2) {
			res[0] ^= 2;
		}
		return res;
	}

	private static String decodeString(char[] arr) {
		for (int counter = 0, length; counter < (length = arr.length); counter++) {
			arr[counter] ^= counter % 5 == 0?54:
					counter % 5 == 1?109:
					counter % 5 == 2?83:
					counter % 5 == 3?35:
					2;
		}
		return new String(arr).intern();
	}

	static {
		domainKey = decodeString(toCharBuffer(""));
	}
}
