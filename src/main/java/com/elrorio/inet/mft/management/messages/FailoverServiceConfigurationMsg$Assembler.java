package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FailoverServiceConfigurationMsg$Assembler implements ManagerMsgAssembler {
    public int getMessageType() {
        return 27;
    }

    public Class getMessageClass() {
        return FailoverServiceConfigurationMsg.class;
    }

    public void store(ManagerMsg response, OutputStream out) throws IOException {
        XmlObjectAssembler.store(((FailoverServiceConfigurationMsg) response).getConfiguration(), out);
    }

    public ManagerMsg restore(Session session, long rid, InputStream in) throws IOException {
        FailoverServiceConfiguration config = (FailoverServiceConfiguration) XmlObjectAssembler.restore(in);
        return new FailoverServiceConfigurationMsg(session, rid, config);
    }
}
