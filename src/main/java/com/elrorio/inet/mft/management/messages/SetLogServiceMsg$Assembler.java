package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryData;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetLogServiceMsg$Assembler implements ManagerMsgAssembler {

	private static final String domainKey = decodeString(xorChars(""));

	public int getMessageType() {
		return 133;
	}

	public Class getMessageClass() {
		return SetLogServiceMsg.class;
	}

	public void store(ManagerMsg m, OutputStream out) throws IOException {
		SetLogServiceMsg msg = (SetLogServiceMsg) m;
		BinaryData.writeStringEncoded(msg.getDomainName(), domainKey, out);
		XmlObjectAssembler.store(msg.getDescriptor(), out);
		XmlObjectAssembler.store(msg.getConfiguration(), out);
	}

	public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
		String domainName = BinaryData.readString(in, domainKey);
		ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(in);
		LogConfiguration configuration = (LogConfiguration) XmlObjectAssembler.restore(in);
		return new SetLogServiceMsg(session, id, domainName, descriptor, configuration);
	}

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 82);
        }
        return chars;
    }
    private static String decodeString(char[] s) {
        char[] chars = s;
        for (int i = 0, keyLen = 5, l = chars.length; i < l; i++) {
            switch (i % keyLen) {
                case 0:
                    chars[i] = (char)(chars[i] ^ 54);
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 10);
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ 43);
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ 83);
                    break;
                default: {
                    chars[i] = (char) (chars[i] ^ 82);
                }
            }
        }
        return new String(chars).intern();
    }

}
