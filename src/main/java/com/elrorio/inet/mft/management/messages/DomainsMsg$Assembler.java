package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DomainsMsg$Assembler implements ManagerMsgAssembler {
    public int getMessageType() {
        return 31;
    }

    public Class getMessageClass() {
        return DomainsMsg.class;
    }

    public void store(ManagerMsg response, OutputStream out) throws IOException {
        XmlObjectAssembler.store(((DomainsMsg) response).getDescriptors(), out);
    }

    public ManagerMsg restore(Session session, long rid, InputStream in) throws IOException {
        DomainDescriptor[] descriptors = (DomainDescriptor[]) (DomainDescriptor[]) XmlObjectAssembler.restore(in);
        return new DomainsMsg(session, rid, descriptors);
    }
}
