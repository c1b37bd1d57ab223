package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class SetEmailServiceConfigurationMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 25;
    }

    public Class getMessageClass() {
        return SetEmailServiceConfigurationMsg.class;
    }

    public void store(ManagerMsg argumentMsg, OutputStream outputStream) throws IOException {
        SetEmailServiceConfigurationMsg msg = (SetEmailServiceConfigurationMsg) argumentMsg;
        XmlObjectAssembler.store(msg.getConfiguration(), outputStream);
        XmlObjectAssembler.store(msg.getProperties(), outputStream);
    }

    public ManagerMsg restore(Session session, long messageId, InputStream inputStream) throws IOException {
        EmailServiceConfiguration configuration = (EmailServiceConfiguration) XmlObjectAssembler.restore(inputStream);
        Properties properties = (Properties) XmlObjectAssembler.restore(inputStream);
        return new SetEmailServiceConfigurationMsg(session, messageId, configuration, properties);
    }
}
