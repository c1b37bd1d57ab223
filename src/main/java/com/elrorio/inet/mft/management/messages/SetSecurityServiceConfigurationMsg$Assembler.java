package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetSecurityServiceConfigurationMsg$Assembler
implements ManagerMsgAssembler {

	public int getMessageType() {
		return 155;
	}

	public Class getMessageClass() {
		return SetSecurityServiceConfigurationMsg.class;
	}

	@Override
	public void store(ManagerMsg msg, OutputStream output) throws IOException {
		SetSecurityServiceConfigurationMsg sssm = (SetSecurityServiceConfigurationMsg) msg;
		XmlObjectAssembler.store(sssm.getConfiguration(), output);
	}

	@Override
	public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
		SecurityServiceConfiguration configuration = (SecurityServiceConfiguration)XmlObjectAssembler.restore(input);
		return new SetSecurityServiceConfigurationMsg(session, id, configuration);
	}
}
