package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryData;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.TaggedProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WebConfigurationMsg$Assembler implements ManagerMsgAssembler {
    public int getMessageType() {
        return 11;
    }

    public Class getMessageClass() {
        return WebConfigurationMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream out) throws IOException {
        WebConfigurationMsg message = (WebConfigurationMsg)msg;
        XmlObjectAssembler.store(message.getConfiguration(), out);
        XmlObjectAssembler.store(message.getDefaultCiphers(), out);
        XmlObjectAssembler.store(message.getLoginResources(), out);
        BinaryData.writeBlock(message.getLogo(), out);
    }

    public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
        WebConfiguration configuration = (WebConfiguration)XmlObjectAssembler.restore(in);
        String[] defaultCiphers = (String[])((String[])XmlObjectAssembler.restore(in));
        TaggedProperties[] loginResources = (TaggedProperties[])((TaggedProperties[])XmlObjectAssembler.restore(in));
        byte[] logo = BinaryData.readBlock(in);
        return new WebConfigurationMsg(session, id, configuration, defaultCiphers, loginResources, logo);
    }
}
