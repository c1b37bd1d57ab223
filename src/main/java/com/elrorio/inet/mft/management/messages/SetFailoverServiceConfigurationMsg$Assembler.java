package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetFailoverServiceConfigurationMsg$Assembler implements ManagerMsgAssembler {

	public int getMessageType() {
		return 28;
	}

	public Class getMessageClass() {
		return SetFailoverServiceConfigurationMsg.class;
	}

	public void store(ManagerMsg m, OutputStream out) throws IOException {
		SetFailoverServiceConfigurationMsg msg = (SetFailoverServiceConfigurationMsg) m;
		XmlObjectAssembler.store(msg.getConfiguration(), out);
	}

	public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
		FailoverServiceConfiguration configuration = (FailoverServiceConfiguration) XmlObjectAssembler.restore(in);
		return new SetFailoverServiceConfigurationMsg(session, id, configuration);
	}
}
