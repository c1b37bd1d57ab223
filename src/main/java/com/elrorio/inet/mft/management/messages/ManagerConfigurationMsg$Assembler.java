package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ManagerConfigurationMsg$Assembler implements ManagerMsgAssembler {
    public int getMessageType() {
        return 8;
    }

    public Class getMessageClass() {
        return ManagerConfigurationMsg.class;
    }

    public void store(ManagerMsg message, OutputStream output) throws IOException {
        XmlObjectAssembler.store(
                ((ManagerConfigurationMsg)message).getConfiguration(), output);
    }

    public ManagerMsg restore(Session session, long id, InputStream input)
            throws IOException {

        ManagerConfiguration configuration = (ManagerConfiguration)XmlObjectAssembler.restore(input);
        return new ManagerConfigurationMsg(session, id, configuration);
    }
}
