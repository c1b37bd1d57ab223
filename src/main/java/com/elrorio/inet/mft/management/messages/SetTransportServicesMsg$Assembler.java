package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.BinaryData;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetTransportServicesMsg$Assembler
implements ManagerMsgAssembler {

	private static final String domainKey;

	public int getMessageType() {
		return 134;
	}

	public Class getMessageClass() {
		return SetTransportServicesMsg.class;
	}

	@Override
	public void store(ManagerMsg message, OutputStream output) throws IOException {
		SetTransportServicesMsg stsm = (SetTransportServicesMsg) message;
		BinaryData.writeStringEncoded(stsm.getDomainName(), domainKey, output);
		XmlObjectAssembler.store(stsm.getDescriptors(), output);
		XmlObjectAssembler.store(stsm.getConfigurations(), output);
	}

	@Override
	public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
		String domainName = BinaryData.readString(input, domainKey);
		ServiceDescriptor[] descriptors = (ServiceDescriptor[])XmlObjectAssembler.restore(input);
		Configuration[] configurations = (Configuration[])XmlObjectAssembler.restore(input);
		return new SetTransportServicesMsg(session, id, domainName, descriptors, configurations);
	}

	private static char[] toCharBuffer(String str) {
		char[] res = str.toCharArray();
		if (res.length < 2) {
			res[0] ^= 87;
		}
		return res;
	}

	private static String decodeString(char[] arr) {
		for (int counter = 0, length; counter < (length = arr.length); counter++) {
			arr[counter] ^= counter % 5 == 0?84:
					counter % 5 == 1?85:
					counter % 5 == 2?102:
					counter % 5 == 3?96:
					87;
		}
		return new String(arr).intern();
	}

	static {
		domainKey = decodeString(toCharBuffer(""));
	}
}
