package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.BinaryData;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetPasswordServiceMsg$Assembler
implements ManagerMsgAssembler {

	private static final String domainKey;

	public int getMessageType() {
		return 137;
	}

	public Class getMessageClass() {
		return SetPasswordServiceMsg.class;
	}

	@Override
	public void store(ManagerMsg message, OutputStream output) throws IOException {
		SetPasswordServiceMsg spsm = (SetPasswordServiceMsg) message;
		BinaryData.writeStringEncoded(spsm.getDomainName(), domainKey, output);
		XmlObjectAssembler.store(spsm.getDescriptor(), output);
	}

	@Override
	public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
		String domainName = BinaryData.readString(input, domainKey);
		ServiceDescriptor descriptor = (ServiceDescriptor)XmlObjectAssembler.restore(input);
		return new SetPasswordServiceMsg(session, id, domainName, descriptor);
	}

	private static char[] toCharBuffer(String str) {
		char[] res = str.toCharArray();
		if (res.length < 2) {
			res[0] ^= 83;
		}
		return res;
	}

	private static String decodeString(char[] arr) {
		for (int counter = 0, length; counter < (length = arr.length); counter++) {
			arr[counter] ^= counter % 5 == 0?85:
					counter % 5 == 1?59:
					counter % 5 == 2?96:
					counter % 5 == 3?27:
					83;
		}
		return new String(arr).intern();
	}

	static {
		domainKey = decodeString(toCharBuffer(""));
	}
}
