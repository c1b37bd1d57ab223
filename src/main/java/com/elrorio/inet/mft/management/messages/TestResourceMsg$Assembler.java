package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TestResourceMsg$Assembler implements ManagerMsgAssembler {
    public int getMessageType() {
        return 123;
    }

    public Class getMessageClass() {
        return TestResourceMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream out) throws IOException {
        TestResourceMsg message = (TestResourceMsg)msg;
        XmlObjectAssembler.store(message.getDescriptor(), out);
    }

    public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
        ResourceDescriptor descriptor = (ResourceDescriptor)XmlObjectAssembler.restore(in);
        return new TestResourceMsg(session, id, descriptor);
    }
}
