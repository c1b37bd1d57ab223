package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class EmailServiceConfigurationMsg$Assembler implements ManagerMsgAssembler {
    public int getMessageType() {
        return 24;
    }

    public Class getMessageClass() {
        return EmailServiceConfigurationMsg.class;
    }

    public void store(ManagerMsg response, OutputStream out) throws IOException {
        EmailServiceConfigurationMsg msg = (EmailServiceConfigurationMsg) response;
        XmlObjectAssembler.store(msg.getConfiguration(), out);
        XmlObjectAssembler.store(msg.getProperties(), out);
    }

    public ManagerMsg restore(Session session, long rid, InputStream in) throws IOException {
        EmailServiceConfiguration config = (EmailServiceConfiguration) XmlObjectAssembler.restore(in);
        Properties properties = (Properties) XmlObjectAssembler.restore(in);
        return new EmailServiceConfigurationMsg(session, rid, config, properties);
    }
}
