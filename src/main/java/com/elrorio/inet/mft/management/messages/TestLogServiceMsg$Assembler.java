package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TestLogServiceMsg$Assembler implements ManagerMsgAssembler {
    public int getMessageType() {
        return 122;
    }

    public Class getMessageClass() {
        return TestLogServiceMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream out) throws IOException {
        TestLogServiceMsg message = (TestLogServiceMsg)msg;
        XmlObjectAssembler.store(message.getDescriptor(), out);
    }

    public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
        ServiceDescriptor descriptor = (ServiceDescriptor)XmlObjectAssembler.restore(in);
        return new TestLogServiceMsg(session, id, descriptor);
    }
}
