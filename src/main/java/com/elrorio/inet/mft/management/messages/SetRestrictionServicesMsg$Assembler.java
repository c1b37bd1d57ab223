package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.BinaryData;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetRestrictionServicesMsg$Assembler
implements ManagerMsgAssembler {

	private static final String domainKey;

	public int getMessageType() {
		return 136;
	}

	public Class getMessageClass() {
		return SetRestrictionServicesMsg.class;
	}

	@Override
	public void store(ManagerMsg message, OutputStream output) throws IOException {
		SetRestrictionServicesMsg srsm = (SetRestrictionServicesMsg) message;
		BinaryData.writeStringEncoded(srsm.getDomainName(), domainKey, output);
		XmlObjectAssembler.store(srsm.getDescriptors(), output);
	}

	@Override
	public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
		String domainName = BinaryData.readString(input, domainKey);
		ServiceDescriptor[] descriptors = (ServiceDescriptor[])XmlObjectAssembler.restore(input);
		return new SetRestrictionServicesMsg(session, id, domainName, descriptors);
	}

	private static char[] toCharBuffer(String str) {
		char[] res = str.toCharArray();
		if (res.length < 2) {
			res[0] ^= 114;
		}
		return res;
	}

	private static String decodeString(char[] arr) {
		for (int counter = 0, length; counter < (length = arr.length); counter++) {
			arr[counter] ^= counter % 5 == 0?37:
					counter % 5 == 1?65:
					counter % 5 == 2?38:
					counter % 5 == 3?113:
					114;
		}
		return new String(arr).intern();
	}

	static {
		domainKey = decodeString(toCharBuffer(""));
	}
}
