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

public class SetWebConfigurationMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 12;
    }

    public Class getMessageClass() {
        return SetWebConfigurationMsg.class;
    }

    public void store(ManagerMsg m, OutputStream out) throws IOException {
        SetWebConfigurationMsg msg = (SetWebConfigurationMsg) m;
        XmlObjectAssembler.store(msg.getConfiguration(), out);
        XmlObjectAssembler.store(msg.getResources(), out);
        BinaryData.writeBlock(msg.getLogoData(), out);
    }

    public ManagerMsg restore(Session session, long msgId, InputStream in) throws IOException {
        WebConfiguration configuration = (WebConfiguration) XmlObjectAssembler.restore(in);
        TaggedProperties[] resources = (TaggedProperties[]) ((TaggedProperties[]) XmlObjectAssembler.restore(in));
        byte[] logoData = BinaryData.readBlock(in);
        return new SetWebConfigurationMsg(session, msgId, configuration, resources, logoData);
    }
}
