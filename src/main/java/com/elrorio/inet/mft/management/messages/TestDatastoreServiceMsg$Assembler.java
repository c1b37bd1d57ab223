package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TestDatastoreServiceMsg$Assembler
implements ManagerMsgAssembler {
    @Override
    public int getMessageType() {
        return 121;
    }

    @Override
    public Class getMessageClass() {
        return TestDatastoreServiceMsg.class;
    }

    @Override
    public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
        TestDatastoreServiceMsg testDatastoreServiceMsg = (TestDatastoreServiceMsg)managerMsg;
        XmlObjectAssembler.store(testDatastoreServiceMsg.getDescriptor(), outputStream);
    }

    @Override
    public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
        ServiceDescriptor descriptor = (ServiceDescriptor)XmlObjectAssembler.restore(inputStream);
        return new TestDatastoreServiceMsg(session, id, descriptor);
    }
}
