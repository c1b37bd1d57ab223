package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetDBDriversMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 20;
    }

    public Class getMessageClass() {
        return SetDBDriversMsg.class;
    }

    public void store(ManagerMsg argumentMsg, OutputStream outputStream) throws IOException {
        SetDBDriversMsg msg = (SetDBDriversMsg) argumentMsg;
        XmlObjectAssembler.store(msg.getDrivers(), outputStream);
    }

    public ManagerMsg restore(Session session, long messageId, InputStream inputStream) throws IOException {
        String[] drivers = (String[]) XmlObjectAssembler.restore(inputStream);
        return new SetDBDriversMsg(session, messageId, drivers);
    }

}
